/*
 * Checks the Context extension properties and helpers under Robolectric. Settings read their
 * defaults until written and are stored under expanded keys, the album layout follows orientation,
 * screen size and the portrait setting, and screen facts follow the size qualifier. SMB
 * authentication stays anonymous until turned off, and the upgrade launcher views the market page.
 * Each test works directly on the application context's default preferences and configuration.
 */
package com.wellerio.android.jukebox

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.preference.PreferenceManager
import com.wellerio.android.jukebox.albums.AlbumLayout
import jcifs.smb.NtlmPasswordAuthentication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ContextExtensionsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun settingsReadTheirDefaultsUntilWrittenUnderExpandedKeys() {
        // The declared defaults are two credits, anonymous SMB, data source 0, no token and a zero
        // expiration.
        assertEquals(2, context.credits)
        assertTrue(context.smbIsAnonymous)
        assertEquals(0, context.dataSource)
        assertNull(context.spotifyToken)
        assertEquals(0L, context.spotifyExpiration)

        context.credits = 5
        context.smbIsAnonymous = false
        context.spotifyToken = "token"
        context.spotifyExpiration = 9L
        assertEquals(5, context.credits)
        assertFalse(context.smbIsAnonymous)
        assertEquals("token", context.spotifyToken)
        assertEquals(9L, context.spotifyExpiration)
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The stored entry sits under the expanded key rather than the short name, as this raw
        // read proves.
        assertEquals(5, preferences.getInt("com.wellerio.android.jukebox.free.credits", 0))

        // Writing null removes the token, so it reads as its null default again.
        context.spotifyToken = null
        assertNull(context.spotifyToken)
    }

    @Test
    @Config(qualifiers = "port")
    fun albumLayoutFollowsOrientationScreenSizeAndSetting() {
        // A normal-size portrait screen gives two albums per page. Landscape gives four, an xlarge
        // landscape screen gives eight, and an xlarge portrait screen gives four.
        assertEquals(AlbumLayout.TWO, context.albumLayout)
        RuntimeEnvironment.setQualifiers("land")
        assertTrue(context.isLandscape)
        assertEquals(AlbumLayout.FOUR, context.albumLayout)
        RuntimeEnvironment.setQualifiers("xlarge-land")
        assertEquals(AlbumLayout.EIGHT, context.albumLayout)
        RuntimeEnvironment.setQualifiers("xlarge-port")
        assertEquals(AlbumLayout.FOUR, context.albumLayout)

        // The portrait setting overrides the screen's default. A count that matches no AlbumLayout
        // entry, such as 3, makes reading the layout throw IllegalArgumentException.
        context.albumsPerPagePortrait = 8
        assertEquals(AlbumLayout.EIGHT, context.albumLayout)
        context.albumsPerPagePortrait = 3
        assertThrows(IllegalArgumentException::class.java) { context.albumLayout }
    }

    @Test
    fun screenFactsFollowTheScreenSize() {
        // Normal screens are neither tablet nor xlarge, large screens are tablets only, and xlarge
        // screens are both.
        for ((qualifiers, size) in listOf("normal" to Configuration.SCREENLAYOUT_SIZE_NORMAL,
                "large" to Configuration.SCREENLAYOUT_SIZE_LARGE, "xlarge" to Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            assertEquals(size, context.screenCategory)
            assertEquals(size == Configuration.SCREENLAYOUT_SIZE_XLARGE, context.isXLarge)
            assertEquals(size != Configuration.SCREENLAYOUT_SIZE_NORMAL, context.isTablet)
        }
        assertNotNull(context.windowManager.defaultDisplay)
    }

    @Test
    fun smbAuthIsAnonymousUntilTurnedOff() {
        // Anonymous mode returns the library's shared ANONYMOUS instance itself.
        assertSame(NtlmPasswordAuthentication.ANONYMOUS, context.getSmbAuth())
        context.smbIsAnonymous = false
        context.smbHost = "nas"
        context.smbUsername = "user"
        context.smbPassword = "secret"
        val auth = context.getSmbAuth()
        // The stored host becomes the NTLM domain.
        assertEquals("nas", auth.domain)
        assertEquals("user", auth.username)
        assertEquals("secret", auth.password)
    }

    @Test
    fun launchUpgradeViewsTheMarketPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.launchUpgrade()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("market://details?id=com.wellerio.android.jukebox"), started.data)

        // With activity checks on, the start fails because nothing handles the market uri, and
        // launchUpgrade lets ActivityNotFoundException through.
        shadowOf(activity.application).checkActivities(true)
        assertThrows(ActivityNotFoundException::class.java) { activity.launchUpgrade() }
    }
}
