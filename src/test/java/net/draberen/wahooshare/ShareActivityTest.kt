/*
 * Robolectric tests that share plain text to ShareActivity and check what it does with the link
 * inside. Before each test, Host.start supplies the position, the network and the loopback
 * services. The share helper sends an ACTION_SEND text/plain intent and takes the activity through
 * setup. The link lookup then runs off the main thread, so each test idles the main looper with
 * Host.waitUntil until the activity finishes or shows a title.
 */
package net.draberen.wahooshare

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {
    @Before
    fun setUp() = Host.start()

    private fun share(text: String) =
        Robolectric.buildActivity(ShareActivity::class.java, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).setup().get()

    @Test
    fun aShortLinkIsFollowedAndItsPlaceHandedToTheCompanionApp() {
        val activity = share("Dom Tower\nhttps://maps.app.goo.gl/dom")
        Host.waitUntil { activity.isFinishing }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.wahoofitness.fitness", intent.`package`)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The label is the text before the link with its space escaped as %20, and both coordinate
        // pairs carry six decimals.
        assertEquals("geo:52.090737,5.121420?q=52.090737,5.121420(Dom%20Tower)", intent.dataString)
    }

    @Test
    fun aLinkThatLeadsNowhereShowsTheMessageAndTheRedirectTrace() {
        val activity = share("https://maps.app.goo.gl/noplace")
        Host.waitUntil { activity.findViewById<TextView>(R.id.share_title).text.isNotEmpty() }
        assertEquals("Link has no coordinates", activity.findViewById<TextView>(R.id.share_title).text.toString())
        val detail = activity.findViewById<TextView>(R.id.share_detail).text.toString()
        assertTrue(detail, detail.contains("→ https://www.example.com/nothing"))
        // When a link yields no coordinates, nothing is handed on and the queue of started intents
        // stays empty.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
