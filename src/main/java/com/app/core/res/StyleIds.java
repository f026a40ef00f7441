/*
 * Maps 105 names to distinct int values that together fill every integer from 2131558400 to
 * 2131558504, with no gap or repeat. Names are declared roughly alphabetically, not in value
 * order, so code cannot find a value's neighbour by stepping through the list. All fields are
 * compile-time constants, so javac copies each value into any class that names it, and those
 * classes must be recompiled whenever a value here changes.
 */
package com.app.core.res;

public final class StyleIds {
	/**
	 * Values in this first block are scattered: this one sits near the top of the range at
	 * 2131558501, while the next line drops to 2131558497.
	 */
	public static final int DialpadButtonStyle = 2131558501;
	public static final int Dialog_ActionMode_Light_DarkActionBar = 2131558497;
	/**
	 * Triple-underscore names hold values distinct from their look-alike counterparts: this is
	 * 2131558470 while TextAppearance_Sherlock_Small is 2131558471, so the two cannot be swapped.
	 */
	public static final int Sherlock___TextAppearance_Small = 2131558470;
	/**
	 * Likewise this is 2131558481 but Theme_Sherlock is 2131558484, and these three entries run
	 * 481, 483, 482 rather than in declaration order.
	 */
	public static final int Sherlock___Theme = 2131558481;
	public static final int Sherlock___Theme_DarkActionBar = 2131558483;
	public static final int Sherlock___Theme_Light = 2131558482;
	/**
	 * At 2131558401 this sits one above Widget and one below Widget_Sherlock_ActionBar.
	 */
	public static final int Sherlock___Widget_ActionBar = 2131558401;
	public static final int Sherlock___Widget_ActionMode = 2131558422;
	public static final int Sherlock___Widget_ActivityChooserView = 2131558430;
	public static final int Sherlock___Widget_Holo_DropDownItem = 2131558441;
	public static final int Sherlock___Widget_Holo_ListView = 2131558438;
	public static final int Sherlock___Widget_Holo_Spinner = 2131558435;
	public static final int Sherlock___Widget_SearchAutoCompleteTextView = 2131558451;
	/**
	 * The highest value in the class, ending the filled range at 2131558504.
	 */
	public static final int StyledActionBar = 2131558504;
	public static final int StyledActionMode = 2131558500;
	public static final int Styled_ActionMode_Subtitle = 2131558499;
	public static final int Styled_ActionMode_Title = 2131558498;
	public static final int TextAppearance_Sherlock = 2131558474;
	public static final int TextAppearance_Sherlock_Light_SearchResult = 2131558478;
	public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle = 2131558480;
	public static final int TextAppearance_Sherlock_Light_SearchResult_Title = 2131558479;
	public static final int TextAppearance_Sherlock_Light_Small = 2131558472;
	public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 2131558465;
	public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 2131558467;
	public static final int TextAppearance_Sherlock_SearchResult = 2131558475;
	public static final int TextAppearance_Sherlock_SearchResult_Subtitle = 2131558477;
	public static final int TextAppearance_Sherlock_SearchResult_Title = 2131558476;
	public static final int TextAppearance_Sherlock_Small = 2131558471;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 2131558454;
	/**
	 * Every name ending in _Inverse is exactly one above its plain counterpart, e.g. this Subtitle
	 * at 2131558457 and Subtitle_Inverse at 2131558458.
	 */
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 2131558457;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 2131558458;
	/**
	 * Title pairs come just before Subtitle pairs: 2131558455 and 2131558456 here, then 2131558457
	 * and 2131558458 above.
	 */
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 2131558455;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 2131558456;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 2131558461;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 2131558462;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 2131558459;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 2131558460;
	public static final int TextAppearance_Sherlock_Widget_DropDownHint = 2131558473;
	public static final int TextAppearance_Sherlock_Widget_DropDownItem = 2131558469;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu = 2131558463;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 2131558464;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 2131558466;
	public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 2131558468;
	/**
	 * Active (2131558490) is one above Normal (2131558489) even though it is declared first.
	 */
	public static final int TextAppearance_SlidingTabActive = 2131558490;
	public static final int TextAppearance_SlidingTabNormal = 2131558489;
	public static final int TextAppearance_Tab = 2131558491;
	public static final int Theme_Default = 2131558495;
	public static final int Theme_Dialog_Light = 2131558496;
	/**
	 * The two NoTitleBar themes take 2131558502 and 2131558503, between DialpadButtonStyle and
	 * StyledActionBar.
	 */
	public static final int Theme_NoTitleBar_Dark = 2131558502;
	public static final int Theme_NoTitleBar_Light = 2131558503;
	public static final int Theme_PageIndicatorDefaults = 2131558493;
	/**
	 * The five Theme_Sherlock entries use 2131558484 through 2131558488; NoActionBar at 2131558487
	 * is one below Light_NoActionBar at 2131558488 although it is declared after it.
	 */
	public static final int Theme_Sherlock = 2131558484;
	public static final int Theme_Sherlock_Light = 2131558485;
	public static final int Theme_Sherlock_Light_DarkActionBar = 2131558486;
	public static final int Theme_Sherlock_Light_NoActionBar = 2131558488;
	public static final int Theme_Sherlock_NoActionBar = 2131558487;
	public static final int Theme_Translucent = 2131558492;

	/**
	 * This block starts at the lowest value in the class, 2131558400; all its names except
	 * Widget_TitlePageIndicator fall between 2131558400 and 2131558453.
	 */
	public static final int Widget = 2131558400;
	public static final int Widget_Sherlock_ActionBar = 2131558402;
	public static final int Widget_Sherlock_ActionBar_Solid = 2131558403;
	public static final int Widget_Sherlock_ActionBar_TabBar = 2131558410;
	public static final int Widget_Sherlock_ActionBar_TabText = 2131558413;
	public static final int Widget_Sherlock_ActionBar_TabView = 2131558407;
	public static final int Widget_Sherlock_ActionButton = 2131558416;
	public static final int Widget_Sherlock_ActionButton_CloseMode = 2131558418;
	public static final int Widget_Sherlock_ActionButton_Overflow = 2131558420;
	public static final int Widget_Sherlock_ActionMode = 2131558423;
	public static final int Widget_Sherlock_ActivityChooserView = 2131558431;
	public static final int Widget_Sherlock_Button_Small = 2131558433;
	public static final int Widget_Sherlock_DropDownItem_Spinner = 2131558442;
	/**
	 * Light variants are not always one step up: Widget_Sherlock_ActionBar is 2131558402 while
	 * this is 2131558404, though Widget_Sherlock_ActionButton (2131558416) and its Light form
	 * (2131558417) do differ by one.
	 */
	public static final int Widget_Sherlock_Light_ActionBar = 2131558404;
	public static final int Widget_Sherlock_Light_ActionBar_Solid = 2131558405;
	public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 2131558406;
	public static final int Widget_Sherlock_Light_ActionBar_TabBar = 2131558411;
	public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 2131558412;
	public static final int Widget_Sherlock_Light_ActionBar_TabText = 2131558414;
	public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 2131558415;
	public static final int Widget_Sherlock_Light_ActionBar_TabView = 2131558408;
	public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 2131558409;
	public static final int Widget_Sherlock_Light_ActionButton = 2131558417;
	public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 2131558419;
	public static final int Widget_Sherlock_Light_ActionButton_Overflow = 2131558421;
	public static final int Widget_Sherlock_Light_ActionMode = 2131558424;
	public static final int Widget_Sherlock_Light_ActionMode_Inverse = 2131558425;
	public static final int Widget_Sherlock_Light_ActivityChooserView = 2131558432;
	public static final int Widget_Sherlock_Light_Button_Small = 2131558434;
	public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 2131558443;
	/**
	 * Plain and Light forms interleave here: ListPopupWindow 2131558426, Light 2131558427,
	 * PopupMenu 2131558428, Light 2131558429.
	 */
	public static final int Widget_Sherlock_Light_ListPopupWindow = 2131558427;
	public static final int Widget_Sherlock_Light_ListView_DropDown = 2131558440;
	public static final int Widget_Sherlock_Light_PopupMenu = 2131558429;
	public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 2131558445;
	public static final int Widget_Sherlock_Light_ProgressBar = 2131558447;
	public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 2131558449;
	public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 2131558453;
	public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 2131558437;
	public static final int Widget_Sherlock_ListPopupWindow = 2131558426;
	public static final int Widget_Sherlock_ListView_DropDown = 2131558439;
	public static final int Widget_Sherlock_PopupMenu = 2131558428;
	public static final int Widget_Sherlock_PopupWindow_ActionMode = 2131558444;
	public static final int Widget_Sherlock_ProgressBar = 2131558446;
	public static final int Widget_Sherlock_ProgressBar_Horizontal = 2131558448;
	public static final int Widget_Sherlock_SearchAutoCompleteTextView = 2131558452;
	public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 2131558436;
	public static final int Widget_Sherlock_TextView_SpinnerItem = 2131558450;
	/**
	 * The one Widget_ name outside the low run, placed at 2131558494 between
	 * Theme_PageIndicatorDefaults (2131558493) and Theme_Default (2131558495).
	 */
	public static final int Widget_TitlePageIndicator = 2131558494;
}
