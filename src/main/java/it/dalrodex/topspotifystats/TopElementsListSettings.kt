package it.dalrodex.topspotifystats

//This class contains settings for the TopElementsListViewAdapter.
class TopElementsListSettings(loadingMode: Int, title: String, timeRangeItems: String, visibleItemsCount: Int, backgroundColor: Int?, textColor: Int?, font: TopElementsTypeface) {
	var loadingMode = loadingMode
	var title = title
	var timeRangeItems = timeRangeItems
	var visibleItemsCount = visibleItemsCount
	/**
	 * When null, the adapter leaves the row's colours as they are.
	 */
	var backgroundColor: Int? = backgroundColor
	var textColor: Int? = textColor
	var font = font
}
