package com.ixnonia.ai.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * ACTION_SENDTO with a mailto URI offers only apps that handle email.
 */
internal fun contactSupportAction(context: Context): () -> Unit = {
    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:support@app.example")
    }
    context.startActivity(emailIntent)
}
