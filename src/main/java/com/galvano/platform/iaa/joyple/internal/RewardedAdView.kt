/*
 * Shows a rewarded video ad inside a host Activity: an ExoPlayer draws the video on a SurfaceView,
 * and a transparent WebView on top loads an HTML template that shows the countdown and buttons.
 * render() builds and prepares the player, and the caller's callback is answered at most once, by
 * whichever comes first: player readiness, a playback error or a 15-second timeout. They
 * coordinate through _loadingCallbackLock and _isCallbackFinish. Playback starts once the page has
 * loaded, and a one-second timer then pushes the elapsed seconds into the page. The page answers
 * through a JavaScript bridge that grants the reward, opens the landing URL, toggles mute or
 * closes the Activity.
 */
package com.galvano.platform.iaa.joyple.internal

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleIAAJoypleData
import com.galvano.platform.iaa.net.JoypleIAAServerApi

import java.util.Timer
import java.util.TimerTask

/**
 * A host Activity forwards its lifecycle and back presses here through IIAAActivityListener;
 * _unitId is used only as the value of a successful render callback.
 */
internal class RewardedAdView(private val _unitId: String, private val _joypleIAAData: JoypleIAAData) :
    IIAAActivityListener {
    /**
     * Assigned in onCreate; SurfaceViewCallback reads its measured size when the surface is
     * created.
     */
    private lateinit var _surfaceView: SurfaceView

    private lateinit var _activity: Activity
    /**
     * Stays null before onCreate, after onDestroy, or when createWebView failed.
     */
    private var _webView: WebView? = null
    private var _exoPlayer: ExoPlayer? = null
    private var _movieTimer: Timer? = null
    /**
     * Set only by the page's "Reward" event; until then the back button does nothing.
     */
    private var _isReward = false
    private var _isVideoPrepared = false
    /**
     * Once true, onResume no longer restarts playback and the progress timer stops itself.
     */
    private var _isVideoFinish = false
    /**
     * Limits the CLICKED event to one per ad view, however often the store button is pressed.
     */
    private var _isSendClickEvent = false

    /**
     * Set in onPageFinished; it decides whether a player error closes the Activity or goes to the
     * render callback.
     */
    private var _isWebViewLoadingFinish = false
    /**
     * Read and written under _loadingCallbackLock, because the timeout runs on the Timer thread
     * while the player events run on the main thread.
     */
    private var _isCallbackFinish: Boolean = false

    /**
     * A java.util.Timer cannot schedule new tasks after cancel(), so this timer serves a single
     * render call per instance.
     */
    private val _loadingTimer = Timer()
    /**
     * Player and WebView calls are posted here because timer tasks and bridge calls arrive on
     * other threads.
     */
    private val _handler = Handler(Looper.getMainLooper())
    private val _loadingCallbackLock = Any()
    private val _videoUrl: String
    private val _adTemplateHtml: String

    private val _landingUrl: String
    private val _timeToReward: Int
    private val _volume: Float

    private var _isMute = false

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(RewardedAdView::class.java)
        /**
         * Loading timeout in milliseconds (15 s).
         */
        private const val VIDEO_TIME_OUT_VALUE = 15000L
    }

    init {
        // The default video uses the default fields and has no landing URL; any other data is cast
        // to JoypleIAAJoypleData, and the cast throws if the data is some other type.
        if (_joypleIAAData.isDefaultVideo) {
            _videoUrl = _joypleIAAData.defaultAdVideoFilePath
            _adTemplateHtml = _joypleIAAData.defaultAdTemplateHtml
            _landingUrl = ""
            _timeToReward = _joypleIAAData.defaultTimeToReward
        } else {
            val data = _joypleIAAData as JoypleIAAJoypleData
            _videoUrl = data.videoUrl
            _adTemplateHtml = data.adTemplateHtml
            _landingUrl = data.landingUrl
            _timeToReward = data.timeToReward
        }
        // A configured volume of 0 starts the ad muted, and onPageFinished tells the page so with
        // videoSoundToggle(true).
        _volume = JoypleGameInfoManager.GetInstance().iaaVolume
        if (_volume == 0f) {
            _isMute = true
        }
    }

    /**
     * Views are stacked in the order they are added, so the WebView is drawn over the video
     * surface.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        _activity = activity
        setOrientation()
        _surfaceView = createSurfaceView()
        _webView = createWebView()

        // If the WebView could not be built, the Activity finishes with RESULT_CANCELED and an
        // error_message extra.
        if (_webView == null) {
            val intent = Intent()
            intent.putExtra("error_message", "Not Found WebView")
            doWebViewClose(Activity.RESULT_CANCELED, intent)
            return
        }

        val layout = RelativeLayout(activity)
        layout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                .MATCH_PARENT
        )
        layout.setBackgroundColor(Color.BLACK)
        layout.addView(_surfaceView)
        layout.addView(_webView)

        _activity.setContentView(layout)
    }

    /**
     * Locks the Activity to sensor landscape or sensor portrait, whichever the system
     * configuration reports now, so it can flip within that axis but not switch between them. Any
     * exception is ignored and the orientation is left as it is.
     */
    private fun setOrientation() {
        try {
            var orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            if (Resources.getSystem().configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT
            ) {
                JoypleLogger.d("$TAG ORIENTATION_PORTRAIT")
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else {
                JoypleLogger.d("$TAG ORIENTATION_LANDSCAPE")
            }

            _activity.requestedOrientation = orientation
        } catch (e: Exception) {
        }
    }

    /**
     * The surface wraps its content and is centered; its drawing size is set later in
     * surfaceCreated.
     */
    private fun createSurfaceView(): SurfaceView {
        val surfaceView = SurfaceView(_activity)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT,
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        surfaceView.layoutParams = layoutParams
        surfaceView.holder.addCallback(SurfaceViewCallback())


        return surfaceView
    }

    private fun createWebView(): WebView? {
        var webView: WebView? = null

        try {
            webView = WebView(_activity)
            webView.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,
            )
            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            webView.setBackgroundColor(Color.TRANSPARENT)
            // The listener returns true only for ACTION_MOVE, so drag events are consumed and the
            // page cannot scroll, while taps still reach the page.
            webView.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

            val settings: WebSettings = webView.settings
            settings.javaScriptEnabled = true
            settings.setSupportZoom(false)
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.domStorageEnabled = true
            settings.allowFileAccess = true

            webView.webViewClient = RewardedAdViewWebClient()
            // Exposes the bridge to the page as window.JoypleData, so the page calls
            // JoypleData.joypleResponse(name).
            webView.addJavascriptInterface(JoypleAndroidBridge(), "JoypleData")

            webView.loadDataWithBaseURL(
                null, _adTemplateHtml,
                "text/html; charset=utf-8", "utf-8", null
            )
        } catch (e: Exception) {
            webView = null
        }

        return webView
    }

    /**
     * When the reward is granted, finishing keeps the RESULT_FIRST_USER result that the bridge has
     * already set.
     */
    override fun onBackPressed() {
        if (_isReward) {
            doWebViewClose()
        }
    }

    override fun onResume() {
        JoypleLogger.d("$TAG onResume")

        // Before the page has loaded, onPageFinished starts playback itself; after the video ends,
        // there is nothing to resume.
        if (_isVideoFinish || _isWebViewLoadingFinish.not()) {
            return
        }

        _exoPlayer?.play()

        startCheckTime()
    }

    override fun onPause() {
        JoypleLogger.d("$TAG onPause")

        if (_exoPlayer?.isPlaying == true) {
            _exoPlayer?.pause()
        }

        stopCheckTime()
    }

    /**
     * Pending handler posts are removed first, so queued player or WebView calls cannot run after
     * release.
     */
    override fun onDestroy() {
        JoypleLogger.d("$TAG onDestroy")

        stopCheckTime()

        _handler.removeCallbacksAndMessages(null)
        _webView?.run {
            clearCache(true)
            destroy()
        }
        _webView = null

        _exoPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.release()
        }
        _exoPlayer = null
    }


    /**
     * ExoPlayer is built and used on the main thread through _handler. This method only prepares
     * the player: play() is called from onPageFinished or onResume. The timeout is armed before
     * prepare(), so a player that never becomes ready still gets an answer.
     */
    fun render(
        activity: Activity,
        callback: (JoypleResult<String>) -> Unit,
    ) {
        JoypleLogger.d("$TAG Video Loading Start!!")
        JoypleLogger.d("$TAG Video Reward Time : $_timeToReward")

        _handler.post {
            val exoPlayer = ExoPlayer.Builder(activity).build().apply {
                setMediaItem(MediaItem.fromUri(_videoUrl))
                volume = _volume
            }

            startLoadingTime(callback)
            exoPlayer.addListener(createPlayerListener(callback))

            exoPlayer.prepare()
            _exoPlayer = exoPlayer
        }
    }

    private fun createPlayerListener(callback: (JoypleResult<String>) -> Unit) = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                // STATE_READY can come again after buffering, so the flag check under the lock
                // keeps the success callback from repeating.
                Player.STATE_READY -> {
                    _isVideoPrepared = true

                    synchronized(_loadingCallbackLock) {
                        if (_isCallbackFinish.not()) {
                            loadingFinish()
                            JoypleResult.onSuccess(callback, _unitId)
                        }
                    }
                }

                // The page is given the full reward time, not the real position. Example:
                // _timeToReward 30 with a 28-second video still sends setPlayTime('30'), and the
                // guard keeps this to a single run.
                Player.STATE_ENDED -> {
                    JoypleLogger.d("${TAG}Ad Finish!!!")
                    if (_isVideoFinish) {
                        return
                    }
                    _isVideoFinish = true
                    stopCheckTime()
                    _webView?.loadUrl("javascript:setPlayTime('$_timeToReward')")
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            JoypleLogger.d("$TAG Video Loading setOnErrorListener : ${error.errorCodeName}")

            // Once the page has loaded, the ad is on screen, so an error closes it with
            // RESULT_CANCELED and the error code name. Before that, the error goes to the render
            // callback unless the timeout has already answered.
            if (_isWebViewLoadingFinish) {
                val intent = Intent().apply {
                    putExtra("error_message", error.errorCodeName)
                }
                doWebViewClose(Activity.RESULT_CANCELED, intent)
            } else {
                synchronized(_loadingCallbackLock) {
                    if (_isCallbackFinish) {
                        return@synchronized
                    }

                    loadingFinish()
                    JoypleResult.onError(callback, error.errorCode, error.errorCodeName)
                }
            }
        }
    }

    /**
     * The task runs once on the Timer thread after 15000 ms unless loadingFinish cancels the timer
     * first. It releases the player on the main thread and reports error -5011.
     */
    private fun startLoadingTime(callback: (JoypleResult<String>) -> Unit) {
        _loadingTimer.schedule(
            object : TimerTask() {
                override fun run() {
                    synchronized(_loadingCallbackLock) {
                        JoypleLogger.d("$TAG Video Loading TimeOut!!!")

                        if (_isCallbackFinish) {
                            return
                        }
                        _handler.post {
                            _exoPlayer?.stop()
                            _exoPlayer?.release()
                        }
                        _isCallbackFinish = true

                        JoypleResult.onError(
                            callback,
                            -5011,
                            "Video Loading TimeOut!!!"
                        )
                    }
                }
            },
            VIDEO_TIME_OUT_VALUE,
        )
    }

    /**
     * Always called while _loadingCallbackLock is held; cancelling the timer drops the pending
     * timeout task.
     */
    private fun loadingFinish() {
        JoypleLogger.d("$TAG Loading Callback Call!")
        _isCallbackFinish = true
        _loadingTimer.apply {
            cancel()
            purge()
        }
    }

    /**
     * Does nothing while a timer already exists, so repeated onResume and onPageFinished calls
     * never stack timers. The task runs at once and then every 1000 ms. Example: a position of
     * 12750 ms becomes 12 through integer division and is sent as setPlayTime('12').
     */
    private fun startCheckTime() {
        if (_movieTimer != null) {
            return
        }

        _movieTimer = Timer()
        _movieTimer?.schedule(object : TimerTask() {
            override fun run() {
                JoypleLogger.d("$TAG startCheckTime!!!")
                // After the video has ended, the timer cancels itself from its own thread.
                if (_isVideoFinish) {
                    stopCheckTime()
                    return
                }

                // The player is read on the main thread; nothing is sent while playback is paused
                // or not yet started.
                _handler.post {
                    if (_exoPlayer?.isPlaying != true) {
                        return@post
                    }

                    val elapsedTime = (_exoPlayer?.currentPosition ?: 0) / 1000
                    _webView?.loadUrl("javascript:setPlayTime('$elapsedTime')")
                }
            }
        }, 0, 1000)
    }

    /**
     * The field is cleared because a cancelled Timer cannot be scheduled again, so the next
     * startCheckTime builds a new one.
     */
    private fun stopCheckTime() {
        _movieTimer?.cancel()
        _movieTimer = null
    }

    /**
     * Finishes without calling setResult, so any result set by the bridge remains.
     */
    private fun doWebViewClose() {
        _activity.finish()
    }

    private fun doWebViewClose(resultCode: Int, data: Intent) {
        _activity.setResult(resultCode, data)
        _activity.finish()
    }

    // WebView Client
    private inner class RewardedAdViewWebClient : WebViewClient() {
        /**
         * Both error overloads and the HTTP error only log; a failed resource never closes the ad.
         */
        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            JoypleLogger.d("$TAG onReceivedError, errorCode : $errorCode, errorMsg : $description, url : $failingUrl")
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
            JoypleLogger.d("$TAG onReceivedError, errorCode : ${error?.errorCode}, errorMsg : ${error?.description}, url : ${request?.url}")
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            JoypleLogger.d("$TAG onReceivedHttpError, errorCode : ${errorResponse?.statusCode}, url : ${request?.url}")
        }

        override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
            JoypleLogger.d("$TAG onPageStarted, url : $url")
        }

        /**
         * Sets up the page with the reward time, a zero play time and the current mute state, then
         * starts playback, logs SHOWED and starts the progress timer. If the player is still
         * preparing, play() begins playback as soon as it becomes ready.
         */
        override fun onPageFinished(webView: WebView?, url: String?) {
            JoypleLogger.d("$TAG onPageFinished, url : $url")
            webView?.loadUrl("javascript:setRewardTime('$_timeToReward')")
            webView?.loadUrl("javascript:setPlayTime('0')")
            if (_isMute) {
                webView?.loadUrl("javascript:videoSoundToggle(true)")
            } else {
                webView?.loadUrl("javascript:videoSoundToggle(false)")
            }

            _isWebViewLoadingFinish = true
            _exoPlayer?.play()
            JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.SHOWED)
            startCheckTime()
        }
    }

    // JoypleBridge
    private inner class JoypleAndroidBridge {
        /**
         * The page calls this off the main thread, so all handling is posted to _handler; event
         * names it does not recognise are ignored.
         */
        @JavascriptInterface
        fun joypleResponse(eventName: String) {
            JoypleLogger.d("${TAG}Android Bridge : $eventName")
            _handler.post {
                when (eventName) {
                    "Reward" -> {
                        // RESULT_FIRST_USER with the Reward extra remains the Activity result when
                        // the close event or the back button finishes the Activity later.
                        _isReward = true
                        val intent = Intent().apply {
                            putExtra("Reward", true)
                        }
                        _activity.setResult(Activity.RESULT_FIRST_USER, intent)
                    }

                    "StoreView" -> {
                        // The video stays paused here; onResume plays it again when the user
                        // returns from the landing page.
                        _exoPlayer?.pause()
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(_landingUrl)
                        }
                        _activity.startActivity(intent)
                        if (_isSendClickEvent.not()) {
                            _isSendClickEvent = true
                            JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.CLICKED)
                        }
                    }

                    "Mute" -> {
                        // Unmuting restores the configured volume, or full volume 1f when the
                        // configured volume is 0, so that unmuting is always audible.
                        if (_isMute) {
                            _isMute = false
                            if (_volume > 0f) {
                                _exoPlayer?.volume = _volume
                            } else {
                                _exoPlayer?.volume = 1f
                            }
                            _webView?.loadUrl("javascript:videoSoundToggle(false)")
                        } else {
                            _isMute = true
                            _exoPlayer?.volume = 0f
                            _webView?.loadUrl("javascript:videoSoundToggle(true)")
                        }
                    }

                    "Close" -> {
                        doWebViewClose()
                    }
                }
            }

        }
    }

    // surface view
    private inner class SurfaceViewCallback : SurfaceHolder.Callback {
        /**
         * Fits the video inside the surface while keeping its aspect ratio, and uses 640x360 when
         * the format is not yet known. Example: a 2400x1080 surface with a 1920x1080 video gives
         * 2400/1920 = 1.25, which is more than 1080/1080 = 1, so the width becomes 1080 × 1.777… =
         * 1920 and setFixedSize receives 1920 by 1081.
         */
        override fun surfaceCreated(holder: SurfaceHolder) {
            JoypleLogger.d("$TAG SurfaceView surfaceCreated")

            val surfaceWidth = _surfaceView.width
            val surfaceHeight = _surfaceView.height

            var videoWidth = surfaceWidth
            var videoHeight = surfaceHeight

            val format = _exoPlayer?.videoFormat
            var formatWidth = (format?.width ?: 0).toFloat()
            var formatHeight = (format?.height ?: 0).toFloat()

            // Fall back to a 640x360 aspect ratio when the video size is unknown
            if (formatWidth == 0.0f || formatHeight == 0.0f) {
                formatWidth = 640.0f
                formatHeight = 360.0f
            }
            val videoRatio = formatWidth / formatHeight

            // Fit the video's aspect ratio inside the surface
            if (surfaceWidth / formatWidth > surfaceHeight / formatHeight) {
                videoWidth = (surfaceHeight * videoRatio).toInt()
            } else {
                videoHeight = (surfaceWidth / videoRatio).toInt()
            }

            holder.setFixedSize(videoWidth, videoHeight + 1)
            _exoPlayer?.setVideoSurfaceHolder(holder)
        }

        /**
         * Only logs: a later size change does not resize the video.
         */
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            JoypleLogger.d("$TAG SurfaceView surfaceChanged")
        }

        /**
         * Only logs; the player keeps the holder it was given in surfaceCreated.
         */
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            JoypleLogger.d("$TAG SurfaceView surfaceDestroyed")
        }
    }
}
