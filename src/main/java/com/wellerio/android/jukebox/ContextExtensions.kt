/*
 * Extends Context with screen-configuration queries, SMB login building, a store launcher and
 * typed persisted settings, each setting declared through a preference delegate with its key and
 * default. getSmbAuth reads the stored SMB settings to choose anonymous or NTLM credentials.
 * albumLayout combines the current orientation with the matching per-page album count, whose
 * default in turn depends on screen size.
 */
package com.wellerio.android.jukebox

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.preference.PreferenceManager
import android.view.WindowManager
import com.wellerio.android.jukebox.albums.AlbumLayout
import com.wellerio.android.jukebox.persisted.BooleanPreferenceDelegate
import com.wellerio.android.jukebox.persisted.IntegerPreferenceDelegate
import com.wellerio.android.jukebox.persisted.LongPreferenceDelegate
import com.wellerio.android.jukebox.persisted.StringPreferenceDelegate
import jcifs.smb.NtlmPasswordAuthentication

/**
 * Prefixes a key with the package name, so "credits" becomes "<packageName>.credits".
 */
fun Context.expandKey(key: String) = "$packageName.$key"

// The SMB host is passed as the NTLM domain.
fun Context.getSmbAuth(): NtlmPasswordAuthentication =
    if (this.smbIsAnonymous) NtlmPasswordAuthentication.ANONYMOUS
    else NtlmPasswordAuthentication(this.smbHost, this.smbUsername, this.smbPassword)

fun Context.launchUpgrade() {
    // The market scheme opens this package's store listing; startActivity throws
    // ActivityNotFoundException if no installed app handles it.
    val uri = Uri.parse("market://details?id=com.wellerio.android.jukebox")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    startActivity(intent)
}

val Context.isLandscape: Boolean
    get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * Masking keeps only the size bits, so the comparisons below rely on the size constants rising
 * from small through xlarge, with undefined as zero.
 */
val Context.screenCategory: Int
    get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

val Context.isXLarge: Boolean
    get() = screenCategory >= Configuration.SCREENLAYOUT_SIZE_XLARGE

@Suppress("UNUSED")
val Context.isTablet: Boolean
    get() = screenCategory >= Configuration.SCREENLAYOUT_SIZE_LARGE

val Context.defaultSharedPreferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)

/**
 * Rotating the device changes which stored count is used, so the layout can differ between
 * orientations.
 */
val Context.albumLayout: AlbumLayout
    get() = AlbumLayout.fromInt(if (isLandscape) albumsPerPageLandscape else albumsPerPagePortrait)

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * Stored as a plain integer with zero as its default.
 */
var Context.dataSource by IntegerPreferenceDelegate("dataSource", 0)

var Context.albumSortOrder: String? by StringPreferenceDelegate("albumSortOrder", null)

var Context.accountName: String? by StringPreferenceDelegate("accountName", null)

var Context.singlesMode: Boolean by BooleanPreferenceDelegate("singlesMode", false)

var Context.lastWhatsNew: Int by IntegerPreferenceDelegate("lastWhatsNew", 0)

var Context.isRandomizeEnabled: Boolean by BooleanPreferenceDelegate("randomPlay", false)

var Context.isNumbersEnabled: Boolean by BooleanPreferenceDelegate("numbersEnabled", false)

var Context.isAlphaKeyboardEnabled: Boolean by BooleanPreferenceDelegate("alphaKeyboardEnabled", false)

var Context.isLoading: Boolean by BooleanPreferenceDelegate("isLoading", false)

/**
 * Starts at two credits until a value is stored.
 */
var Context.credits: Int by IntegerPreferenceDelegate("credits", 2)

var Context.screenSaverTimeout: Int by IntegerPreferenceDelegate("screenSaverTimeout", 0)

/**
 * Defaults to true, so getSmbAuth returns anonymous credentials until this is turned off.
 */
var Context.smbIsAnonymous: Boolean by BooleanPreferenceDelegate("smb.isAnonymous", true)

var Context.smbHost: String? by StringPreferenceDelegate("smb.host", null)

var Context.smbPath: String? by StringPreferenceDelegate("smb.path", null)

var Context.smbPassword: String? by StringPreferenceDelegate("smb.password", null)

var Context.smbUsername: String? by StringPreferenceDelegate("smb.username", null)

var Context.loadPath: String? by StringPreferenceDelegate("loadPath", null)

var Context.spotifyToken by StringPreferenceDelegate("spotifyToken", null)

var Context.spotifyExpiration by LongPreferenceDelegate("spotifyExpiration", 0L)

// The default depends on the context, so it is computed lazily.
var Context.albumsPerPageLandscape by IntegerPreferenceDelegate("albumsPerPageLandscape", { context: Context -> context.albumsPerPageLandscapeDefault })

/**
 * Like the landscape count, this default is computed from the context when it is needed.
 */
var Context.albumsPerPagePortrait by IntegerPreferenceDelegate("albumsPerPagePortrait", { context: Context -> context.albumsPerPagePortraitDefault })

/**
 * An xlarge screen gets 8 in landscape and 4 in portrait, any smaller one 4 and 2, so portrait is
 * always half of landscape.
 */
val Context.albumsPerPageLandscapeDefault: Int
    get() = if (isXLarge) 8 else 4

val Context.albumsPerPagePortraitDefault: Int
    get() = if (isXLarge) 4 else 2
