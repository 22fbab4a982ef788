package it.dalrodex.topspotifystats

//This class contains settings for the TopElementsListViewAdapter.
class TopElementsListSettings(
	var loadingMode: Int,
	var title: String,
	var timeRangeItems: String,
	var visibleItemsCount: Int,
	/**
	 * When null, the adapter leaves the row's colours as they are.
	 */
	var backgroundColor: Int?,
	var textColor: Int?,
	var font: TopElementsTypeface
)
