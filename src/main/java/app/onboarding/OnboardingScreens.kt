/*
 * Builds a four-page onboarding flow in Jetpack Compose: a pager walks through the `features`
 * list, and each page draws a looping animated mock above its tagline, headline and body text.
 * `OnboardingScreen` owns the `PagerState`, and the pager position flows from it to every piece.
 * It drives the per-page parallax and fade in `PagerPageContent`, the stretching dots in
 * `PageIndicator`, the glow background and the call-to-action button. Each mock gets an `active`
 * flag that is true only for the settled page. The mock feeds that flag to `rememberReveal`, which
 * produces staggered 0→1 progress values that `revealUp` turns into fade-and-slide-up transforms.
 */
package app.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.LocalShipping
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import app.R
import app.theme.Accent
import app.ui.effects.AnimatedGlowBackground
import app.ui.theme.DarkGreen
import app.ui.theme.DeepForest
import app.ui.theme.Highlight
import app.ui.theme.HighlightDeep
import app.ui.theme.RoyalEmerald
import app.ui.theme.ScreenBackground
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Used by `InboxOrbit` both for the three orbiting dots and for the avatar circles of the chat
 * cards.
 */
val MessengerBlue = Color(0xFF1877F2)
val InstagramPink = Color(0xFFE1306C)
val WhatsAppGreen = Color(0xFF25D366)

/**
 * List order is page order, and the list size sets the pager's page count and the number of
 * indicator dots. Each trailing lambda gets the page's `active` flag and is invoked by
 * `PagerPageContent` with a `BoxScope` receiver.
 */
val features = listOf(
    FeatureSpec(
        "AI SALES AGENT", "Replies in seconds,\nday and night",
        "Sellora's AI answers every customer in Bangla or English \u2014 prices, stock, sizes, delivery \u2014 and closes the sale while you rest.",
        DeepForest
    ) { active -> ChatScreen(active) },
    FeatureSpec(
        "ONE INBOX", "Messenger, Instagram\n& WhatsApp together",
        "Every conversation in one place. Jump in anytime \u2014 the AI steps aside the moment you reply.",
        RoyalEmerald
    ) { active -> InboxOrbit(active) },
    FeatureSpec(
        "ORDERS ON AUTOPILOT", "From chat to doorstep,\nautomatically",
        "Orders are captured from the chat, payments verified and couriers booked \u2014 Pathao, Steadfast and more.",
        Accent
    ) { active -> OrderListContent(active) },
    FeatureSpec(
        "STAY IN THE LOOP", "Never miss a sale",
        "Instant alerts for new orders, payments and chats that need you. Insights show exactly what's selling.",
        Highlight
    ) { active -> NotificationFeed(active) }
)

// ── Animated mocks ────────────────────────────────────────────────────────────

@Composable
fun NotificationFeed(active: Boolean) {
    // One transition drives both the bell swing and the spreading ring, and both run 2400 ms, so
    // the swing and a new ring start together on every cycle.
    val bell = rememberInfiniteTransition(label = "bell")
    val rotation = bell.animateFloat(
        initialValue = 0f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            keyframes {
                // The bell swings 0°, 14°, -14°, 0° within the first 450 ms, then holds still for
                // the remaining 1950 ms of each cycle. The initial and target values are both 0,
                // so the keyframes alone shape the motion.
                durationMillis = 2400
                0f at 0
                14f at 150
                -14f at 300
                0f at 450
            }
        ),
        label = "r"
    )
    // Linear 0→1 phase of the ring: it both grows and fades with this value, then jumps back to 0
    // when the cycle repeats.
    val wave = bell.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2400, easing = LinearEasing)),
        label = "w"
    )
    // Staggered reveals: the two cards and the progress bar come in 250, 650 and 1000 ms after the
    // page becomes active, each over 600 ms.
    val first = rememberReveal(active, 250)
    val second = rememberReveal(active, 650)
    val third = rememberReveal(active, 1000)

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier.size(120.dp), contentAlignment = Alignment.Center) {
            // Ring that keeps spreading out from the bell
            Canvas(modifier = Modifier.fillMaxSize()) {
                // In the 120 dp box, maxRadius is 60 dp, so the ring grows from 33 dp (0.55 × 60)
                // to 60 dp. At the same time its alpha falls from 0.35 to 0.
                val maxRadius = size.minDimension / 2f
                drawCircle(
                    color = Highlight.copy(alpha = 0.35f * (1f - wave.value)),
                    radius = maxRadius * (0.55f + 0.45f * wave.value),
                    style = Stroke(2.dp.toPx())
                )
            }
            // The 64 dp disk has a 32 dp radius, so the ring at its smallest (33 dp) starts just
            // outside the disk edge.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Brush.linearGradient(listOf(Highlight, HighlightDeep))),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Rounded.Notifications,
                    contentDescription = null,
                    modifier = Modifier
                        .size(32.dp)
                        .graphicsLayer { rotationZ = rotation.value },
                    tint = Color.White
                )
            }
        }
        Spacer(modifier = Modifier.height(14.dp))
        // Each card's `progress` comes from its own reveal. `NotificationCard` makes it slide down
        // from above rather than up.
        NotificationCard(
            Icons.Rounded.ShoppingBag, DeepForest, "New order \u00b7 \u09f32,900", "2\u00d7 Cotton saree \u00b7 Mirpur",
            first.value
        )
        Spacer(modifier = Modifier.height(10.dp))
        NotificationCard(Icons.Rounded.Payments, Accent, "Payment received", "\u09f31,450 via bKash", second.value)
        Spacer(modifier = Modifier.height(10.dp))
        // The third reveal does double duty: it fades the card in with `revealUp` and also sets
        // the bar's width fraction below. At 0.5 the bar is half-visible and spans half the card.
        GlassCard(Modifier.fillMaxWidth().revealUp(third.value), 18.dp) {
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(third.value)
                    .height(6.dp)
                    .clip(CircleShape)
                    .background(Brush.horizontalGradient(listOf(Highlight, HighlightDeep)))
            )
        }
    }
}

/**
 * Draws one chat message row that fades and slides in with `progress`. `isMine` picks the side,
 * the fill and which bottom corner gets the small 5 dp tail radius.
 */
@Composable
fun ChatBubble(text: String, isMine: Boolean, color: Color, progress: Float, icon: ImageVector? = null) {
    Row(
        modifier = Modifier.fillMaxWidth().revealUp(progress),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start
    ) {
        // `color` is only read for the sender's own bubbles. Incoming bubbles always use a fixed
        // translucent white gradient, whatever colour is passed.
        val brush = if (isMine) {
            Brush.linearGradient(listOf(color, color.copy(alpha = 0.75f)))
        } else {
            Brush.linearGradient(listOf(Color.White.copy(alpha = 0.14f), Color.White.copy(alpha = 0.09f)))
        }
        // Width is capped at 230 dp, so long text wraps instead of spanning the row. The tail
        // corner is bottom-end for own messages, which are aligned right, and bottom-start for
        // incoming ones.
        Box(
            modifier = Modifier
                .widthIn(max = 230.dp)
                .clip(
                    RoundedCornerShape(
                        topStart = 18.dp,
                        topEnd = 18.dp,
                        bottomEnd = if (isMine) 5.dp else 18.dp,
                        bottomStart = if (isMine) 18.dp else 5.dp
                    )
                )
                .background(brush)
                .padding(horizontal = 14.dp, vertical = 10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With an icon, it is drawn at 15 dp with a 6 dp gap before the text. Without one,
                // the text starts at the padding edge.
                if (icon != null) {
                    Icon(icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.White)
                    Spacer(modifier = Modifier.width(6.dp))
                }
                Text(text = text, color = Color.White, fontSize = 14.sp, lineHeight = 19.sp)
            }
        }
    }
}

/**
 * Plays a short scripted chat: three bubbles appear at 0, 380 and 900 ms after activation, and a
 * typing indicator follows at 1400 ms.
 */
@Composable
fun ChatScreen(active: Boolean) {
    val first = rememberReveal(active, 0)
    val second = rememberReveal(active, 380)
    val third = rememberReveal(active, 900)
    val fourth = rememberReveal(active, 1400)
    val typing = rememberInfiniteTransition(label = "typing")
    // The phase runs linearly from 0 to 3 over 900 ms, so each of the three dots stays lit for 300
    // ms in turn.
    val dotPhase = typing.animateFloat(
        initialValue = 0f,
        targetValue = 3f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing)),
        label = "d"
    )

    GlassCard(Modifier.fillMaxWidth().padding(vertical = 8.dp), 28.dp) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            ChatBubble("Price of the blue panjabi?", false, Color.White, first.value)
            ChatBubble("\u09f31,450 \u2014 sizes M to XXL in stock.", true, DeepForest, second.value)
            ChatBubble("XL please, deliver to Mirpur", false, Color.White, third.value)
            // Typing indicator: one dot lit at a time
            Row(
                modifier = Modifier.revealUp(fourth.value),
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // `toInt() % 3` picks the lit dot: phase 1.7 lights dot 1. The modulo also maps
                // the endpoint value 3.0 back to dot 0.
                repeat(3) { dot ->
                    val lit = dotPhase.value.toInt() % 3 == dot
                    Box(
                        modifier = Modifier
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = if (lit) 0.9f else 0.35f))
                    )
                }
            }
        }
    }
}

// ── Dot indicators ────────────────────────────────────────────────────────────

@Composable
fun PageIndicator(pagerState: PagerState) {
    // Draws one pill per feature. Each pill stretches toward the continuous pager position, so it
    // widens and narrows while the user is still dragging.
    Row(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Distance of this dot from the fractional scroll position, clamped to 0..1. Only the dots
        // within one page of the position change width.
        repeat(features.size) { index ->
            val offset = abs(
                pagerState.currentPage + pagerState.currentPageOffsetFraction - index
            ).coerceIn(0f, 1f)
            // Width shrinks from 26 dp at distance 0 to 7 dp at distance 1. At position 0.3, dot 0
            // is 26 − 19 × 0.3 = 20.3 dp wide and dot 1 is 26 − 19 × 0.7 = 12.7 dp.
            val width = lerp(26f, 7f, offset)
            // The colour switches abruptly rather than blending: a dot gets the green gradient
            // only while it is under half a page from the position. At exactly 0.5 both neighbours
            // are grey.
            val brush = if (offset < 0.5f) {
                Brush.horizontalGradient(listOf(DeepForest, RoyalEmerald))
            } else {
                Brush.horizontalGradient(listOf(Color.White.copy(alpha = 0.25f), Color.White.copy(alpha = 0.25f)))
            }
            Box(
                modifier = Modifier
                    .height(7.dp)
                    .width(width.dp)
                    .clip(CircleShape)
                    .background(brush)
            )
        }
    }
}

/** Gradient glass card (~6% white) used by every onboarding page mock. */
@Composable
fun GlassCard(modifier: Modifier, cornerRadius: Dp, content: @Composable BoxScope.() -> Unit) {
    // Clipping comes before the background so the gradient follows the rounded corners. The border
    // is drawn with the same shape so it traces that same outline.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .background(
                Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.13f), Color.White.copy(alpha = 0.06f)))
            )
            .border(0.8.dp, Color.White.copy(alpha = 0.14f), RoundedCornerShape(cornerRadius)),
        content = content
    )
}

/**
 * Shows three brand-coloured dots circling a faint ring, with three chat cards fading in over it.
 * Both layers share one centred `Box`, so the cards are drawn on top of the orbit.
 */
@Composable
fun InboxOrbit(active: Boolean) {
    val orbit = rememberInfiniteTransition(label = "orbit")
    // The target of 6.2831855 is 2π radians, one full turn. The loop restarts at an angle equal to
    // its end, so the 14 s linear orbit shows no visible jump.
    val angle = orbit.animateFloat(
        initialValue = 0f,
        targetValue = 6.2831855f,
        animationSpec = infiniteRepeatable(tween(14000, easing = LinearEasing)),
        label = "a"
    )
    // No delay: as soon as the page is active, the orbit fades in and scales from 80% to 100%.
    val hub = rememberReveal(active)
    val chats = listOf(
        Triple("Rima A.", "Do you have this in blue?", InstagramPink),
        Triple("Farhan M.", "Payment done via bKash \u2705", WhatsAppGreen),
        Triple("Lamia R.", "Kobe deliver hobe?", MessengerBlue)
    )
    // One reveal per chat, at 260, 440 and 620 ms. The list has a fixed size, so calling the
    // composable inside `map` keeps the same call order on each recomposition.
    val reveals = chats.indices.map { rememberReveal(active, it * 180 + 260) }

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Alpha and scale are applied in a graphics layer, so the reveal changes how the 290 dp
        // canvas is drawn without changing its layout size.
        Canvas(
            modifier = Modifier
                .size(290.dp)
                .graphicsLayer {
                    alpha = hub.value
                    scaleX = 0.8f + 0.2f * hub.value
                    scaleY = 0.8f + 0.2f * hub.value
                }
        ) {
            // With a 290 dp canvas the orbit radius is 145 − 8 = 137 dp. The 8 dp inset keeps the
            // 6 dp dots from being clipped at the edge.
            val radius = size.minDimension / 2f - 8.dp.toPx()
            drawCircle(Color.White.copy(alpha = 0.08f), radius, style = Stroke(1.dp.toPx()))
            // Adds 2π/3 per index, so the three dots stay 120° apart while the whole set rotates
            // with `angle`.
            listOf(MessengerBlue, InstagramPink, WhatsAppGreen).forEachIndexed { index, brand ->
                val theta = angle.value + index * (2 * PI / 3).toFloat()
                drawCircle(brand, 6.dp.toPx(), center + Offset(cos(theta) * radius, sin(theta) * radius))
            }
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each `Triple` destructures into name, message and avatar colour, and `index` picks
            // the matching reveal.
            chats.forEachIndexed { index, (name, message, color) ->
                GlassCard(Modifier.fillMaxWidth().revealUp(reveals[index].value), 18.dp) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier.size(34.dp).clip(CircleShape).background(color),
                            contentAlignment = Alignment.Center
                        ) {
                            // The avatar shows the first character of the name. An empty name
                            // would leave the circle blank.
                            Text(text = name.take(1), color = Color.White, fontWeight = FontWeight.Bold)
                        }
                        Spacer(modifier = Modifier.width(10.dp))
                        Column {
                            Text(text = name, color = Color.White, style = MaterialTheme.typography.titleSmall)
                            Text(
                                text = message,
                                color = Color.White.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Notification row in a glass card. Unlike `revealUp`, it fades in while dropping down from 18 dp
 * above its final place.
 */
@Composable
fun NotificationCard(icon: ImageVector, tint: Color, title: String, subtitle: String, progress: Float) {
    GlassCard(
        Modifier
            .fillMaxWidth()
            .graphicsLayer {
                alpha = progress
                // The negative factor moves the card upward at the start: at progress 0 it sits 18
                // dp higher, and at 0.5 it sits 9 dp higher.
                translationY = (1f - progress) * (-18).dp.toPx()
            },
        18.dp
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(38.dp).clip(CircleShape).background(tint.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(text = title, color = Color.White, style = MaterialTheme.typography.titleSmall)
                Text(
                    text = subtitle,
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Hosts the whole onboarding flow. `onFinish` is called from two places: Skip on any page but the
 * last, and the wide button on the last page.
 */
@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    val pagerState = rememberPagerState(pageCount = { features.size })
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    // `currentPage` flips once a swipe passes the halfway point. The button widens and Skip fades
    // before the last page fully settles.
    val isLast = pagerState.currentPage == features.lastIndex

    // Keyed on `settledPage`, so a haptic tick fires each time a swipe settles on a new page, and
    // once on first composition.
    LaunchedEffect(pagerState.settledPage) {
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }

    Box(modifier = Modifier.fillMaxSize().background(ScreenBackground)) {
        // A lambda, so the continuous page position is read each time it is invoked instead of
        // being captured once here.
        val pageProgress = { pagerState.currentPage + pagerState.currentPageOffsetFraction }
        AnimatedGlowBackground(
            Modifier.fillMaxSize(),
            0.42f,
            listOf(DeepForest, RoyalEmerald, DarkGreen),
            progress = { pageProgress() }
        )
        // Scrim that stays clear down to 55% of the height, then darkens toward the screen
        // background. It keeps the text at the bottom readable over the glow.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.55f to Color.Transparent,
                        1f to ScreenBackground.copy(alpha = 0.9f)
                    )
                )
        )
        // Status and navigation bar insets are applied only to the content column, so the
        // background and scrim still fill the full screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            // ── Header ────────────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 22.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_launcher_foreground),
                    contentDescription = null,
                    modifier = Modifier.height(26.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Image(
                    painter = painterResource(id = R.drawable.wordmark),
                    contentDescription = null,
                    modifier = Modifier.height(15.dp)
                )
                Spacer(modifier = Modifier.weight(1f))
                // Skip fades out on the last page but keeps its space, so the header layout
                // doesn't shift. The `clickable(enabled = !isLast)` stops the invisible label from
                // receiving taps.
                val skipAlpha by animateFloatAsState(if (isLast) 0f else 1f, label = "skip")
                Text(
                    text = "Skip",
                    modifier = Modifier
                        .graphicsLayer { alpha = skipAlpha }
                        .clip(RoundedCornerShape(50))
                        .clickable(enabled = !isLast) { onFinish() }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelLarge
                )
            }

            // ── Pager ─────────────────────────────────────────────────────────
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
                beyondViewportPageCount = 1
            ) { page ->
                PagerPageContent(
                    feature = features[page],
                    pagerState = pagerState,
                    pageIndex = page
                )
            }

            // ── CTA ───────────────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 26.dp, top = 8.dp, end = 22.dp, bottom = 22.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Reads the same `PagerState`, so the dots track drags frame by frame.
                PageIndicator(pagerState)
                Spacer(modifier = Modifier.weight(1f))
                // A spring with damping 0.78 overshoots slightly as the button grows from a 58 dp
                // circle to a 176 dp pill.
                val ctaWidth by animateDpAsState(
                    targetValue = if (isLast) 176.dp else 58.dp,
                    animationSpec = spring(dampingRatio = 0.78f, stiffness = 380f),
                    label = "w"
                )
                // The shadow takes the current page's tint, so the glow colour changes along with
                // the page.
                val glow = features[pagerState.currentPage].tint
                Box(
                    modifier = Modifier
                        .height(58.dp)
                        .width(ctaWidth)
                        .shadow(18.dp, RoundedCornerShape(29.dp), ambientColor = glow, spotColor = glow)
                        .clip(RoundedCornerShape(29.dp))
                        .background(Brush.linearGradient(listOf(DeepForest, RoyalEmerald)))
                        .clickable {
                            // On the last page this finishes onboarding. Otherwise `currentPage +
                            // 1` is at most `lastIndex`, so the scroll target always exists.
                            if (isLast) {
                                onFinish()
                            } else {
                                // The scroll is a suspend call, so it runs in the screen's
                                // remembered scope and is cancelled if the screen leaves
                                // composition.
                                scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Cross-fades between the arrow and the "Get started" label whenever `isLast`
                    // changes, while the width animation runs alongside.
                    AnimatedContent(
                        targetState = isLast,
                        transitionSpec = { fadeIn() togetherWith fadeOut() },
                        label = "cta"
                    ) { last ->
                        if (last) {
                            Text(
                                "Get started",
                                color = Color.White,
                                style = MaterialTheme.typography.titleMedium
                            )
                        } else {
                            Icon(
                                imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
                                contentDescription = null,
                                tint = Color.White
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Plays three order steps in sequence: a header bar grows across the card, then each row fades and
 * slides in below it.
 */
@Composable
fun OrderListContent(active: Boolean) {
    val steps = listOf(
        Triple(Icons.Rounded.ShoppingBag, "Order captured", "Panjabi \u00b7 XL \u00b7 \u09f31,450"),
        Triple(Icons.Rounded.Payments, "Payment verified", "bKash TrxID 9F3K\u2026"),
        Triple(Icons.Rounded.LocalShipping, "Courier booked", "Steadfast \u00b7 tomorrow")
    )
    // Rows reveal at 150, 570 and 990 ms. The 420 ms spacing is shorter than the 600 ms animation,
    // so consecutive rows overlap slightly.
    val reveals = steps.indices.map { rememberReveal(active, it * 420 + 150) }
    // The header bar starts at 200 ms, after the first row, which begins at 150 ms.
    val header = rememberReveal(active, 200)

    GlassCard(Modifier.fillMaxWidth(), 28.dp) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The bar's width fraction is the reveal value itself, so the bar grows from zero
            // width to full width over 600 ms.
            Box(
                modifier = Modifier
                    .fillMaxWidth(header.value)
                    .height(3.dp)
                    .clip(CircleShape)
                    .background(Brush.horizontalGradient(listOf(DeepForest, RoyalEmerald)))
            )
            steps.forEachIndexed { index, (icon, title, detail) ->
                Row(
                    modifier = Modifier.fillMaxWidth().revealUp(reveals[index].value),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = Accent)
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text(text = title, color = Color.White, style = MaterialTheme.typography.titleSmall)
                        Text(
                            text = detail,
                            color = Color.White.copy(alpha = 0.6f),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out one pager page: the feature graphic takes the remaining height above a block of text.
 * Both fade with this page's distance from the scroll position, and the graphic also drifts
 * sideways.
 */
@Composable
fun PagerPageContent(feature: FeatureSpec, pagerState: PagerState, pageIndex: Int) {
    // Signed distance of this page from the current scroll position
    val pageOffset = { (pagerState.currentPage - pageIndex) + pagerState.currentPageOffsetFraction }
    // Uses `settledPage`, not `currentPage`, so a mock starts its reveals only after a swipe comes
    // to rest. It resets to 0 as soon as another page settles.
    val isCurrentPage = pagerState.settledPage == pageIndex

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 28.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .graphicsLayer {
                    // The offset is read inside the layer block, so scrolling only updates this
                    // layer's transform rather than rebuilding the page content.
                    val offset = pageOffset()
                    // The graphic moves an extra 35% of its width beyond the pager's own movement.
                    // With currentPage 1, fraction 0.2 and page 2, the offset is −0.8, shifting it
                    // −0.28 widths.
                    translationX = offset * size.width * 0.35f
                    // Fully opaque when centred and transparent once a whole page away. In the
                    // −0.8 example above, alpha is 0.2.
                    alpha = 1f - abs(offset).coerceIn(0f, 1f)
                },
            contentAlignment = Alignment.Center
        ) {
            // The `BoxScope` receiver is passed explicitly because `graphic` is a property holding
            // a lambda, not a member function.
            feature.graphic(this, isCurrentPage)
        }
        // The text only fades, with the same formula as the graphic. It does not get the parallax
        // shift.
        Column(
            modifier = Modifier.graphicsLayer {
                alpha = 1f - abs(pageOffset()).coerceIn(0f, 1f)
            }
        ) {
            // Tagline
            Text(
                text = feature.tagline,
                color = feature.tint,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp
                )
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Headline
            Text(
                text = feature.headline,
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 36.sp
                )
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Body text
            Text(
                text = feature.body,
                color = Color.White.copy(alpha = 0.66f),
                style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 23.sp)
            )

            Spacer(modifier = Modifier.height(18.dp))
        }
    }
}

/** Progress from 0 to 1 that starts after [delayMillis] once [active] turns true and resets otherwise. */
@Composable
fun rememberReveal(active: Boolean, delayMillis: Int = 0): Animatable<Float, AnimationVector1D> {
    // Remembered per call site, so each reveal in a mock keeps its own value across
    // recompositions.
    val progress = remember { Animatable(0f) }
    // A change in `active` cancels any running delay or animation and restarts with the new value.
    // Leaving a page mid-reveal therefore snaps straight back to 0.
    LaunchedEffect(active) {
        if (active) {
            // The delay starts each time `active` becomes true, so revisiting a page replays the
            // whole staggered sequence.
            delay(delayMillis.toLong())
            progress.animateTo(1f, tween(600, easing = FastOutSlowInEasing))
        } else {
            // Snapping rather than animating means that, on return to the page, the mock starts
            // hidden.
            progress.snapTo(0f)
        }
    }
    // Returns the `Animatable` itself. Callers read `.value` during composition or drawing, so
    // they update as it animates.
    return progress
}

/**
 * Fade-and-rise transform for a 0..1 progress value. At 0 the content is invisible and 26 dp below
 * its place; at 0.5 it is half-opaque and 13 dp low. It runs in a graphics layer, so the content's
 * layout space is reserved throughout.
 */
fun Modifier.revealUp(progress: Float): Modifier = graphicsLayer {
    alpha = progress
    translationY = (1f - progress) * 26.dp.toPx()
}
