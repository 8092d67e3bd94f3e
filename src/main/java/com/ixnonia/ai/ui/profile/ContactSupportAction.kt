package com.ixnonia.ai.ui.profile

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * ACTION_SENDTO with a mailto URI offers only apps that handle email. With none, the address is shown.
 */
internal fun contactSupportAction(context: Context): () -> Unit = {
    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:support@app.example")
    }
    try {
        context.startActivity(emailIntent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, emailIntent.data?.schemeSpecificPart, Toast.LENGTH_LONG).show()
    }
}
