package com.ixnonia.ai.ui.profile

import androidx.compose.runtime.Composable

/** The referral figure of the rewards card, with the label first as the profile card passes it. */
@Composable
internal fun StatItem(label: String, value: String) = com.ixnonia.ai.ui.rewards.StatItem(value, label)
