/*
 * Drives text-to-speech for the Readium reader through ReadiumJsApi. Starting hides the highlight
 * panel and shows the player. A task then prepares speech and either resumes or speaks previous.
 * Skipping maps to speakNext and speakPrevious, and stopping stops speech and deactivates the API.
 * readiumJSApi is lateinit and must be set before any of these run.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import com.hw.cookie.ebookreader.model.SearchResult
import com.ixrovel.android.reader.presenters.AudioPresenter
import com.ixrovel.android.reader.presenters.ReaderPresenter
import com.ixrovel.android.reader.presenters.model.TtsAction
import com.ixrovel.android.reader.views.ReaderView

class ReadiumTtsPresenter(readerView: ReaderView, presenter: ReaderPresenter) : AudioPresenter(readerView, presenter) {

    /**
     * Set by onPlayingChanged and consumed once by startReading, which then resumes instead of
     * calling speakPrevious.
     */
    var resumeOnPlay = false
    lateinit var readiumJSApi: ReadiumJsApi

    override fun onPlayingChanged(newPlaying: Boolean) {
        super.onPlayingChanged(newPlaying)
        // Any play-state change, true or false, activates the API and sets resumeOnPlay.
        readiumJSApi.setActive(true)
        resumeOnPlay = true
    }

    override fun startReading() {
        readerView.hideHighlightPanel()
        audioPlayer.show(false)
        setReadingMode(true)
        startTask("TTSReadTask") {
            presenter.prepareSpeech()
            runOnHost {
                if (resumeOnPlay) {
                    readiumJSApi.resumeSpeaking()
                } else {
                    readiumJSApi.speakPrevious()
                }
                resumeOnPlay = false
            }
            // Reset inside the task, not inside the runOnHost block above.
            playing = false
        }
    }

    fun speakText(text: String) {
        runOnHost {
            ttsReadingState.reset()

            // Wraps the text as a search result at index 0, with start and end both at the page
            // start position, so the reading state can yield the sentence to speak.
            val searchResult = SearchResult(text, 0, bookReader.pageStartPosition, bookReader.pageStartPosition)
            ttsReadingState.setSearchResult(searchResult)
            ttsReadingState.setAction(TtsAction.PLAY)
            audioPlayer.speak(ttsReadingState.sentence)
        }
    }

    override fun onSkipForward(step: Long) {
        runOnHost {
            readiumJSApi.speakNext()
        }
    }

    override fun onSkipBackward(step: Long) {
        runOnHost {
            readiumJSApi.speakPrevious()
        }
    }

    override fun stopReading() {
        super.stopReading()
        readiumJSApi.stopSpeaking()
        readiumJSApi.setActive(false)
    }
}
