/*
 * Holds the settings of the top elements screen as read-only LiveData, each changed through its
 * own setter: visible item count and its bounds, background and text colors, time range and
 * typeface. Each backing MutableLiveData is created on first access, with starting values of 10
 * items, "long_term", null colors and the shared default typeface. setMode stores the mode and
 * derives whether the time range selector shows.
 */
package it.dalrodex.topspotifystats

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TopElementsViewModel : ViewModel() {
    /**
     * Written only by setMode; it stays null until setMode is first called.
     */
    private var mode: Int? = null

    /**
     * defaultVisibleItemsCount is a getter with no backing field, so reading it here works even
     * though it is declared further down.
     */
    private val _visibleItemsCount by lazy { MutableLiveData(defaultVisibleItemsCount) }
    val visibleItemsCount: LiveData<Int>
        get() = _visibleItemsCount

    /**
     * LiveData.setValue must run on the main thread; the value is stored without checking it
     * against minVisibleItemsCount or maxVisibleItemsCount.
     */
    fun setVisibleItemsCount(visibleItemsCount: Int) {
        _visibleItemsCount.value = visibleItemsCount
    }

    /**
     * Starts as null and stays null until setBackgroundColor is called.
     */
    private val _backgroundColor by lazy { MutableLiveData<Int?>(null) }
    val backgroundColor: LiveData<Int?>
        get() = _backgroundColor

    fun setBackgroundColor(backgroundColor: Int?) {
        _backgroundColor.value = backgroundColor
    }

    /**
     * Only setMode changes this, so it reads false until a mode is set.
     */
    private val _isVisibleTimeRange by lazy { MutableLiveData(false) }
    val isVisibleTimeRange: LiveData<Boolean>
        get() = _isVisibleTimeRange

    private val _timeRangeItems by lazy { MutableLiveData("long_term") }
    val timeRangeItems: LiveData<String>
        get() = _timeRangeItems

    fun setTimeRangeItems(timeRange: String) {
        _timeRangeItems.value = timeRange
    }

    private val _textColor by lazy { MutableLiveData<Int?>(null) }
    val textColor: LiveData<Int?>
        get() = _textColor

    fun setTextColor(textColor: Int?) {
        _textColor.value = textColor
    }

    private val _typeface by lazy { MutableLiveData(Typefaces.getDefaultTypeface()) }
    val typeface: LiveData<TopElementsTypeface>
        get() = _typeface

    fun setTypeface(typeface: TopElementsTypeface) {
        _typeface.value = typeface
    }

    /**
     * Starts at 0, which is below minVisibleItemsCount of 1, until setMaxVisibleItemsCount is
     * called.
     */
    private val _maxVisibleItemsCount by lazy { MutableLiveData(0) }
    val maxVisibleItemsCount: LiveData<Int>
        get() = _maxVisibleItemsCount

    fun setMaxVisibleItemsCount(maxVisibleItemsCount: Int) {
        _maxVisibleItemsCount.value = maxVisibleItemsCount
    }

    /**
     * Any mode other than those two, for example a third activity mode, sets isVisibleTimeRange to
     * false.
     */
    fun setMode(mode: Int) {
        this.mode = mode
        // The time range selector is only shown for top tracks and top artists
        _isVisibleTimeRange.value = this.mode == TopElementsActivityMode.TOP_TRACKS || this.mode == TopElementsActivityMode.TOP_ARTISTS
    }

    /**
     * Fixed lower bound of 1, paired with the changeable maxVisibleItemsCount.
     */
    val minVisibleItemsCount: Int
        get() = 1

    private val defaultVisibleItemsCount: Int
        get() = 10
}
