package app.ui

import androidx.compose.ui.Modifier

typealias BaseNode = Modifier.Node
