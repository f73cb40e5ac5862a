/*
 * Holds a fixed table of named int constants, gathered in one nested holder class, so that other
 * code can refer to each number by name instead of writing the raw value. There is no behavior
 * here: no methods, no mutable state and no required order of calls, so the whole contract is the
 * mapping from name to value. All 1357 fields are compile-time constants. Their values rise
 * strictly in the same order as their names sort by character code, so no two fields share a
 * value.
 */
package com.sollenex.fund.resources;

/**
 * The outer class is final and declares nothing but the nested holder, so callers always reach a
 * value through the two-level path ResourceIds.AttrIds.name. Because the holder is a static nested
 * class, that path needs no instance of either class. The outer class only serves as a namespace:
 * nothing is computed or stored at this level.
 */
public final class ResourceIds {
    /**
     * Every field below is a static final int with a literal initializer, which makes it a
     * constant variable in Java terms. javac copies such values straight into the bytecode of any
     * class that reads them, and reading one does not by itself run this class's initialization.
     * The consequence for maintenance is that changing a value here has no effect on callers that
     * are already compiled until they are rebuilt. Until then, old and new numbers can coexist
     * across the program.
     */
    public static final class AttrIds {
        /**
         * This is the lowest value in the table, 2130968576. The three names that start with an
         * uppercase letter come first because uppercase letters have smaller character codes than
         * lowercase ones, for example 'C' is 67 and 'a' is 97. From this value up to the int limit
         * of 2147483647 there are 16515071 values of headroom. No field is anywhere near overflow,
         * and all values are positive, so signed and unsigned ordering agree.
         */
        public static final int CollapseStrResId = 2130968576;
        public static final int ExpandStrResId = 2130968577;
        /**
         * After the last uppercase name the run continues without a break into the lowercase
         * names: PullToRefreshStyle is 2130968578 and actionBarDivider is 2130968579. The switch
         * of letter case in the names has no effect on the numbering. The numbers follow sorted
         * name order alone, whatever prefix or style a name uses.
         */
        public static final int PullToRefreshStyle = 2130968578;
        public static final int actionBarDivider = 2130968579;
        public static final int actionBarItemBackground = 2130968580;
        public static final int actionBarPopupTheme = 2130968581;
        public static final int actionBarSize = 2130968582;
        /**
         * Values are not always consecutive. actionBarSize holds 2130968582 and
         * actionBarSplitStyle holds 2130968584, so 2130968583 is used by no field in this class.
         * Code must therefore never step from one constant to the next by adding 1. Each value has
         * to be read through its own name.
         */
        public static final int actionBarSplitStyle = 2130968584;
        public static final int actionBarStyle = 2130968585;
        public static final int actionBarTabBarStyle = 2130968586;
        public static final int actionBarTabStyle = 2130968587;
        public static final int actionBarTabTextStyle = 2130968588;
        public static final int actionBarTheme = 2130968589;
        public static final int actionBarWidgetTheme = 2130968590;
        public static final int actionButtonStyle = 2130968591;
        public static final int actionDropDownStyle = 2130968592;
        public static final int actionLayout = 2130968593;
        public static final int actionMenuTextAppearance = 2130968594;
        public static final int actionMenuTextColor = 2130968595;
        public static final int actionModeBackground = 2130968596;
        public static final int actionModeCloseButtonStyle = 2130968597;
        public static final int actionModeCloseDrawable = 2130968598;
        public static final int actionModeCopyDrawable = 2130968599;
        public static final int actionModeCutDrawable = 2130968600;
        public static final int actionModeFindDrawable = 2130968601;
        public static final int actionModePasteDrawable = 2130968602;
        public static final int actionModePopupWindowStyle = 2130968603;
        public static final int actionModeSelectAllDrawable = 2130968604;
        public static final int actionModeShareDrawable = 2130968605;
        public static final int actionModeSplitBackground = 2130968606;
        public static final int actionModeStyle = 2130968607;
        public static final int actionModeWebSearchDrawable = 2130968608;
        public static final int actionOverflowButtonStyle = 2130968609;
        public static final int actionOverflowMenuStyle = 2130968610;
        public static final int actionProviderClass = 2130968611;
        public static final int actionTextColorAlpha = 2130968612;
        public static final int actionViewClass = 2130968613;
        public static final int active_color = 2130968614;
        public static final int activityChooserViewStyle = 2130968615;
        public static final int actualImageResource = 2130968616;
        public static final int actualImageScaleType = 2130968617;
        public static final int actualImageUri = 2130968618;
        /**
         * actualImageUri is 2130968618 and the next field is 2130968620, another skip of one
         * value. A switch over these constants can list any subset of them as case labels. Java
         * rejects duplicate case labels at compile time, and the strictly rising values rule that
         * out.
         */
        public static final int alertDialogButtonGroupStyle = 2130968620;
        public static final int alertDialogCenterButtons = 2130968621;
        public static final int alertDialogStyle = 2130968622;
        public static final int alertDialogTheme = 2130968623;
        public static final int allowStacking = 2130968624;
        public static final int alpha = 2130968625;
        public static final int alphabeticModifiers = 2130968626;
        /**
         * When one name is a prefix of another, the shorter name sorts first. anim gets 2130968627
         * and anim_duration gets 2130968628. The same rule puts circle before circle_radius and
         * color before colorAccent further down.
         */
        public static final int anim = 2130968627;
        public static final int anim_duration = 2130968628;
        public static final int animateOnStart = 2130968629;
        public static final int animationMode = 2130968630;
        public static final int appBarLayoutStyle = 2130968631;
        public static final int arrowHeadLength = 2130968632;
        public static final int arrowShaftLength = 2130968633;
        /**
         * Gaps grow here. arrowShaftLength is 2130968633, assetName is 2130968636 and
         * attr_action_bar_bg is 2130968640, so three values and then four are skipped in a row.
         * Sorted order is kept through the gaps: the values only ever rise as the names go on.
         */
        public static final int assetName = 2130968636;
        /**
         * The run of names that start with attr_ begins here and ends at attr_white. It holds 133
         * fields spread over the values 2130968640 to 2130969966. That range has room for 1327
         * values, so roughly one value in ten is used in this stretch. It is the sparsest part of
         * the table.
         */
        public static final int attr_action_bar_bg = 2130968640;
        public static final int attr_action_bar_bg_without_divider = 2130968641;
        public static final int attr_action_message = 2130968643;
        public static final int attr_action_sheet_text_color = 2130968646;
        public static final int attr_action_sheet_text_color_select = 2130968647;
        public static final int attr_arrow_down = 2130968652;
        public static final int attr_arrow_next = 2130968653;
        public static final int attr_arrow_up = 2130968655;
        public static final int attr_background_color = 2130968668;
        public static final int attr_bg = 2130968671;
        public static final int attr_bg_action_bar = 2130968673;
        public static final int attr_bg_attention = 2130968674;
        public static final int attr_bg_button = 2130968678;
        public static final int attr_bg_common_dialog = 2130968688;
        public static final int attr_bg_content = 2130968691;
        /**
         * attr_bg_content is 2130968691 and attr_bg_input_text_dialog is 2130968727, a jump of 36
         * between names that sit next to each other. The size of a gap says nothing a caller can
         * rely on. Only the exact value bound to each name counts.
         */
        public static final int attr_bg_input_text_dialog = 2130968727;
        public static final int attr_bg_line = 2130968728;
        public static final int attr_bg_selector = 2130968773;
        public static final int attr_bg_toast = 2130968798;
        /**
         * The nine attr_blk_level fields take the consecutive values 2130968815 through
         * 2130968823, so level1 plus 8 happens to equal level9. The attr_text_level fields further
         * down do not follow such a pattern, so arithmetic on these values is never a safe general
         * rule.
         */
        public static final int attr_blk_level1 = 2130968815;
        public static final int attr_blk_level2 = 2130968816;
        public static final int attr_blk_level3 = 2130968817;
        public static final int attr_blk_level4 = 2130968818;
        public static final int attr_blk_level5 = 2130968819;
        public static final int attr_blk_level6 = 2130968820;
        public static final int attr_blk_level7 = 2130968821;
        public static final int attr_blk_level8 = 2130968822;
        public static final int attr_blk_level9 = 2130968823;
        /**
         * attr_blu_level2 (2130968824) sorts before attr_blue (2130968825). The two names first
         * differ at the character after "attr_blu", where '_' is 95 and 'e' is 101, so the
         * underscore wins. Underscores fall after uppercase letters and before lowercase letters
         * throughout this table.
         */
        public static final int attr_blu_level2 = 2130968824;
        public static final int attr_blue = 2130968825;
        public static final int attr_blue_text = 2130968829;
        public static final int attr_cell_bg_with_stroke_selector = 2130968862;
        public static final int attr_chart_split_color = 2130968881;
        public static final int attr_chart_tab_text_color = 2130968882;
        public static final int attr_common_refresh_header_text_color = 2130968919;
        public static final int attr_dislike_btn_text = 2130968935;
        public static final int attr_edit_text_bg_color = 2130968940;
        public static final int attr_empty_button_bg = 2130968950;
        public static final int attr_empty_default = 2130968952;
        public static final int attr_empty_internet = 2130968953;
        public static final int attr_empty_no_content = 2130968954;
        /**
         * The attr_font_size fields with numeric suffixes take the consecutive values 2130969004
         * through 2130969014. Their suffixes sort as text, not as numbers, so "_10" comes before
         * "_12" and "_32" comes last. A name ending in "_9" would sort after "_32" because '9' is
         * greater than '3'. Placing it by numeric size instead would break the shared order of
         * names and values.
         */
        public static final int attr_font_size_10 = 2130969004;
        public static final int attr_font_size_12 = 2130969005;
        public static final int attr_font_size_13 = 2130969006;
        public static final int attr_font_size_14 = 2130969007;
        public static final int attr_font_size_15 = 2130969008;
        public static final int attr_font_size_16 = 2130969009;
        public static final int attr_font_size_17 = 2130969010;
        public static final int attr_font_size_18 = 2130969011;
        public static final int attr_font_size_20 = 2130969012;
        public static final int attr_font_size_24 = 2130969013;
        public static final int attr_font_size_32 = 2130969014;
        /**
         * The five attr_font_size names without a numeric suffix continue the same run, from
         * 2130969015 to 2130969019. Together with the eleven numeric ones, that makes 16 unbroken
         * values. The letter 'm' in "_my" sorts after every digit, which is why these five follow
         * "_32".
         */
        public static final int attr_font_size_my_page_logo_margin = 2130969015;
        public static final int attr_font_size_status_line_space_extra = 2130969016;
        public static final int attr_font_size_stock_tag_margin = 2130969017;
        public static final int attr_font_size_trade_home_margin = 2130969018;
        public static final int attr_font_size_transaction_tag_margin = 2130969019;
        public static final int attr_gold = 2130969028;
        public static final int attr_icon_attention = 2130969079;
        public static final int attr_icon_faq = 2130969117;
        public static final int attr_icon_network_error = 2130969182;
        /**
         * attr_icon_network_error is 2130969182 and attr_icon_sort_default is 2130969282, a
         * difference of 100. That is the widest step between neighbouring fields anywhere in the
         * table. Right after it, the three attr_icon_sort fields are consecutive again, at
         * 2130969282 to 2130969284.
         */
        public static final int attr_icon_sort_default = 2130969282;
        public static final int attr_icon_sort_down = 2130969283;
        public static final int attr_icon_sort_up = 2130969284;
        public static final int attr_icon_tab_edit = 2130969304;
        public static final int attr_icon_tag_hk = 2130969305;
        public static final int attr_icon_tag_us = 2130969306;
        /**
         * The attr_icon_tool fields run from 2130969314 to 2130969357 with uneven steps. For
         * example, attr_icon_tool_close is 2130969317 and attr_icon_tool_cube_new is 2130969321.
         * Any table, map or switch elsewhere that is keyed by these values has to use the
         * constants themselves rather than a base value plus an index.
         */
        public static final int attr_icon_tool_back = 2130969314;
        public static final int attr_icon_tool_back_with_gold_bg = 2130969315;
        public static final int attr_icon_tool_check = 2130969316;
        public static final int attr_icon_tool_close = 2130969317;
        public static final int attr_icon_tool_cube_new = 2130969321;
        public static final int attr_icon_tool_edit = 2130969323;
        public static final int attr_icon_tool_message = 2130969337;
        public static final int attr_icon_tool_more = 2130969338;
        public static final int attr_icon_tool_more_horizontal = 2130969339;
        public static final int attr_icon_tool_new = 2130969342;
        public static final int attr_icon_tool_question = 2130969345;
        public static final int attr_icon_tool_search = 2130969352;
        public static final int attr_icon_tool_share = 2130969357;
        public static final int attr_icon_usearch = 2130969416;
        public static final int attr_input_dialog_bg = 2130969453;
        public static final int attr_key_background = 2130969483;
        public static final int attr_keyboard_delete = 2130969485;
        public static final int attr_keyboard_hide = 2130969486;
        public static final int attr_keyboard_shield = 2130969487;
        public static final int attr_light_blue = 2130969503;
        public static final int attr_light_gold = 2130969504;
        public static final int attr_like_btn_text = 2130969507;
        public static final int attr_loading = 2130969516;
        public static final int attr_mask_bg = 2130969523;
        public static final int attr_nav_action_sheet_bg_center_select = 2130969541;
        public static final int attr_nav_action_sheet_bg_left_select = 2130969542;
        public static final int attr_nav_action_sheet_bg_right_select = 2130969543;
        public static final int attr_nav_border_line_color = 2130969544;
        public static final int attr_nav_bottom_line = 2130969545;
        public static final int attr_nav_color = 2130969548;
        public static final int attr_nav_icon_color = 2130969553;
        public static final int attr_nav_line = 2130969557;
        public static final int attr_nav_text_color = 2130969560;
        public static final int attr_pop_menu_background = 2130969607;
        public static final int attr_pop_menu_triangle = 2130969608;
        public static final int attr_pull_to_refresh_color = 2130969640;
        public static final int attr_search_bg_color = 2130969697;
        public static final int attr_standard_dialog_bg = 2130969734;
        public static final int attr_status_bar_color = 2130969741;
        public static final int attr_stock_default = 2130969764;
        public static final int attr_stock_green = 2130969772;
        public static final int attr_stock_red = 2130969788;
        public static final int attr_tab_edit_shadow = 2130969827;
        public static final int attr_tab_indicator_container_bg = 2130969829;
        public static final int attr_tab_indicator_item_bg = 2130969831;
        /**
         * attr_text_level0_color through attr_text_level3_color are 2130969850 to 2130969853, but
         * attr_text_level4_color is 2130969855, not 2130969854. Computing level n as level0 plus n
         * therefore gives the wrong number from level 4 on: 2130969850 + 4 is 2130969854, which no
         * field here holds. Look each level up by its own name.
         */
        public static final int attr_text_level0_color = 2130969850;
        public static final int attr_text_level1_color = 2130969851;
        public static final int attr_text_level2_color = 2130969852;
        public static final int attr_text_level3_color = 2130969853;
        public static final int attr_text_level4_color = 2130969855;
        public static final int attr_text_level5_color = 2130969856;
        public static final int attr_text_level6_color = 2130969857;
        public static final int attr_text_level7_color = 2130969858;
        public static final int attr_text_level8_color = 2130969859;
        public static final int attr_text_level9_color = 2130969860;
        public static final int attr_text_link_color = 2130969861;
        /**
         * The seven attr_tip fields are consecutive, 2130969885 through 2130969891. They alternate
         * background color, icon and close entries in sorted name order. Their closeness in value
         * comes from sorting alone and does not mean they form a single group a caller can scan.
         */
        public static final int attr_tip_close = 2130969885;
        public static final int attr_tip_error_bg_color = 2130969886;
        public static final int attr_tip_error_icon = 2130969887;
        public static final int attr_tip_info_bg_color = 2130969888;
        public static final int attr_tip_info_icon = 2130969889;
        public static final int attr_tip_warn_bg_color = 2130969890;
        public static final int attr_tip_warn_icon = 2130969891;
        public static final int attr_toolbar_line_color = 2130969900;
        public static final int attr_transparent = 2130969942;
        public static final int attr_white = 2130969966;
        /**
         * After attr_white (2130969966) the next value is 2130969996, a step of 30 that ends the
         * sparse attr_ stretch. From here on, most neighbouring fields differ by only 1 to 4. This
         * matches the count of 1514 unused values spread over the whole table's span of 2871.
         */
        public static final int autoCompleteTextViewStyle = 2130969996;
        public static final int autoSizeMaxTextSize = 2130969998;
        public static final int autoSizeMinTextSize = 2130969999;
        public static final int autoSizePresetSizes = 2130970000;
        public static final int autoSizeStepGranularity = 2130970001;
        public static final int autoSizeTextType = 2130970002;
        /**
         * autoSizeTextType (2130970002) sorts before auto_play (2130970004). At the fifth
         * character, 'S' is 83 and '_' is 95, so uppercase comes before underscore. This is the
         * same character-code order used for every name in the table.
         */
        public static final int auto_play = 2130970004;
        public static final int auto_play_duration = 2130970005;
        /**
         * background through backgroundTintMode and then background_color take the thirteen
         * consecutive values 2130970006 to 2130970018. background_color lands at the end of the
         * run because '_' (95) is greater than every uppercase letter that follows "background" in
         * the other names.
         */
        public static final int background = 2130970006;
        public static final int backgroundColor = 2130970007;
        public static final int backgroundImage = 2130970008;
        public static final int backgroundInsetBottom = 2130970009;
        public static final int backgroundInsetEnd = 2130970010;
        public static final int backgroundInsetStart = 2130970011;
        public static final int backgroundInsetTop = 2130970012;
        public static final int backgroundOverlayColorAlpha = 2130970013;
        public static final int backgroundSplit = 2130970014;
        public static final int backgroundStacked = 2130970015;
        public static final int backgroundTint = 2130970016;
        public static final int backgroundTintMode = 2130970017;
        /**
         * background_color (2130970018) and backgroundColor (2130970007) are separate constants
         * that differ by 11. Code that uses one where the other was meant still compiles and
         * silently passes the other number. Nothing in the table links them to each other.
         */
        public static final int background_color = 2130970018;
        public static final int badgeContent = 2130970019;
        public static final int badgeGravity = 2130970020;
        public static final int badgeImageBkg = 2130970021;
        public static final int badgeImageHeight = 2130970022;
        public static final int badgeImageSrc = 2130970023;
        public static final int badgeImageWidth = 2130970024;
        public static final int badgeStyle = 2130970025;
        public static final int badgeTextBkg = 2130970026;
        public static final int badgeTextColor = 2130970027;
        public static final int badgeTextHeight = 2130970028;
        public static final int badgeTextIsShow = 2130970029;
        public static final int badgeTextMarginLeft = 2130970030;
        public static final int badgeTextMarginTop = 2130970031;
        /**
         * badgeTextcolor (2130970032) and badgeTextColor (2130970027) differ only in the case of
         * one letter. Java identifiers are case-sensitive, so both exist side by side with values
         * 5 apart. The lowercase 'c' sorts after 'M' of badgeTextMarginTop, which is why this
         * field comes after the margin entries.
         */
        public static final int badgeTextcolor = 2130970032;
        public static final int badgeTextsize = 2130970033;
        public static final int band_icon = 2130970034;
        public static final int barLength = 2130970035;
        public static final int barrierAllowsGoneWidgets = 2130970036;
        public static final int barrierDirection = 2130970037;
        public static final int behavior_autoHide = 2130970038;
        public static final int behavior_autoShrink = 2130970039;
        public static final int behavior_expandedOffset = 2130970040;
        public static final int behavior_fitToContents = 2130970041;
        public static final int behavior_halfExpandedRatio = 2130970042;
        public static final int behavior_hideable = 2130970043;
        public static final int behavior_overlapTop = 2130970044;
        public static final int behavior_peekHeight = 2130970045;
        public static final int behavior_saveFlags = 2130970046;
        public static final int behavior_skipCollapsed = 2130970047;
        /**
         * behavior_skipCollapsed is 2130970047 and borderWidth is 2130970053, a step of 6. The
         * behavior_ run before it is ten unbroken values, 2130970038 to 2130970047, with each name
         * in plain sorted order.
         */
        public static final int borderWidth = 2130970053;
        public static final int border_color = 2130970054;
        public static final int border_size = 2130970055;
        public static final int borderlessButtonStyle = 2130970057;
        public static final int bottomAppBarStyle = 2130970058;
        public static final int bottomLeftCorner = 2130970062;
        public static final int bottomNavigationStyle = 2130970064;
        public static final int bottomRightCorner = 2130970066;
        public static final int bottomSheetDialogTheme = 2130970068;
        public static final int bottomSheetStyle = 2130970069;
        public static final int bottom_line_color = 2130970071;
        public static final int bottom_line_visible = 2130970072;
        /**
         * The thirteen bottom_sheet fields hold the consecutive values 2130970073 through
         * 2130970085. Because these are compile-time constants, any of them can also appear where
         * Java requires a constant expression, such as an annotation element or a case label.
         * Plain static fields without a constant initializer could not be used there.
         */
        public static final int bottom_sheet_bg_color = 2130970073;
        public static final int bottom_sheet_button_text_appearance = 2130970074;
        public static final int bottom_sheet_column_count = 2130970075;
        public static final int bottom_sheet_grid_bottom_padding = 2130970076;
        public static final int bottom_sheet_grid_spacing = 2130970077;
        public static final int bottom_sheet_grid_text_appearance = 2130970078;
        public static final int bottom_sheet_grid_top_padding = 2130970079;
        public static final int bottom_sheet_item_icon_color = 2130970080;
        public static final int bottom_sheet_list_text_appearance = 2130970081;
        public static final int bottom_sheet_message_text_appearance = 2130970082;
        public static final int bottom_sheet_message_title_text_appearance = 2130970083;
        public static final int bottom_sheet_selector = 2130970084;
        public static final int bottom_sheet_title_text_appearance = 2130970085;
        public static final int boxBackgroundColor = 2130970086;
        public static final int boxBackgroundMode = 2130970087;
        public static final int boxCollapsedPaddingTop = 2130970088;
        public static final int boxCornerRadiusBottomEnd = 2130970089;
        public static final int boxCornerRadiusBottomStart = 2130970090;
        public static final int boxCornerRadiusTopEnd = 2130970091;
        public static final int boxCornerRadiusTopStart = 2130970092;
        public static final int boxStrokeColor = 2130970093;
        public static final int boxStrokeWidth = 2130970094;
        public static final int boxStrokeWidthFocused = 2130970095;
        public static final int buttonBarButtonStyle = 2130970096;
        public static final int buttonBarNegativeButtonStyle = 2130970097;
        public static final int buttonBarNeutralButtonStyle = 2130970098;
        public static final int buttonBarPositiveButtonStyle = 2130970099;
        public static final int buttonBarStyle = 2130970100;
        public static final int buttonCompat = 2130970101;
        public static final int buttonGravity = 2130970102;
        public static final int buttonIconDimen = 2130970103;
        public static final int buttonId = 2130970104;
        public static final int buttonPanelSideLayout = 2130970105;
        public static final int buttonStyle = 2130970106;
        public static final int buttonStyleSmall = 2130970107;
        public static final int buttonTint = 2130970108;
        public static final int buttonTintMode = 2130970109;
        public static final int can_loop = 2130970111;
        public static final int cancel_key_background = 2130970112;
        public static final int cancel_key_text_color = 2130970113;
        /**
         * The eight card fields run from 2130970114 to 2130970121. Marking them final stops any
         * reassignment at compile time. Even if reflection changed the stored field, callers that
         * already inlined the value would keep the original number.
         */
        public static final int cardBackgroundColor = 2130970114;
        public static final int cardCornerRadius = 2130970115;
        public static final int cardElevation = 2130970116;
        public static final int cardForegroundColor = 2130970117;
        public static final int cardMaxElevation = 2130970118;
        public static final int cardPreventCornerOverlap = 2130970119;
        public static final int cardUseCompatPadding = 2130970120;
        public static final int cardViewStyle = 2130970121;
        public static final int center_title = 2130970123;
        public static final int centered = 2130970124;
        public static final int chainUseRtl = 2130970125;
        public static final int checkboxStyle = 2130970127;
        public static final int checkedButton = 2130970128;
        public static final int checkedChip = 2130970129;
        public static final int checkedIcon = 2130970130;
        public static final int checkedIconEnabled = 2130970131;
        public static final int checkedIconTint = 2130970132;
        public static final int checkedIconVisible = 2130970133;
        public static final int checkedTextViewStyle = 2130970134;
        public static final int chipBackgroundColor = 2130970135;
        public static final int chipCornerRadius = 2130970136;
        public static final int chipEndPadding = 2130970137;
        public static final int chipGroupStyle = 2130970138;
        public static final int chipIcon = 2130970139;
        public static final int chipIconEnabled = 2130970140;
        public static final int chipIconSize = 2130970141;
        public static final int chipIconTint = 2130970142;
        public static final int chipIconVisible = 2130970143;
        public static final int chipMinHeight = 2130970144;
        public static final int chipMinTouchTargetSize = 2130970145;
        public static final int chipSpacing = 2130970146;
        public static final int chipSpacingHorizontal = 2130970147;
        public static final int chipSpacingVertical = 2130970148;
        public static final int chipStandaloneStyle = 2130970149;
        public static final int chipStartPadding = 2130970150;
        public static final int chipStrokeColor = 2130970151;
        public static final int chipStrokeWidth = 2130970152;
        public static final int chipStyle = 2130970153;
        public static final int chipSurfaceColor = 2130970154;
        public static final int circle = 2130970155;
        /**
         * circle is 2130970155 and circle_radius is 2130970159, so three values lie between them
         * that no field here holds. Prefix names sort directly before their longer forms only when
         * no other name falls between them in character order.
         */
        public static final int circle_radius = 2130970159;
        public static final int clipPadding = 2130970167;
        public static final int clip_background = 2130970168;
        public static final int closeIcon = 2130970169;
        public static final int closeIconEnabled = 2130970170;
        public static final int closeIconEndPadding = 2130970171;
        public static final int closeIconSize = 2130970172;
        public static final int closeIconStartPadding = 2130970173;
        public static final int closeIconTint = 2130970174;
        public static final int closeIconVisible = 2130970175;
        public static final int closeItemLayout = 2130970176;
        public static final int collapseContentDescription = 2130970177;
        public static final int collapseIcon = 2130970178;
        public static final int collapsedTitleGravity = 2130970182;
        public static final int collapsedTitleTextAppearance = 2130970183;
        /**
         * color starts a run of 22 consecutive values, 2130970185 through 2130970206, ending at
         * colorSwitchThumbNormal. The bare name comes first because a name that is a prefix of the
         * others always sorts ahead of them.
         */
        public static final int color = 2130970185;
        public static final int colorAccent = 2130970186;
        public static final int colorBackgroundFloating = 2130970187;
        public static final int colorButtonNormal = 2130970188;
        public static final int colorControlActivated = 2130970189;
        public static final int colorControlHighlight = 2130970190;
        public static final int colorControlNormal = 2130970191;
        public static final int colorError = 2130970192;
        public static final int colorOnBackground = 2130970193;
        public static final int colorOnError = 2130970194;
        public static final int colorOnPrimary = 2130970195;
        public static final int colorOnPrimarySurface = 2130970196;
        public static final int colorOnSecondary = 2130970197;
        public static final int colorOnSurface = 2130970198;
        public static final int colorPrimary = 2130970199;
        public static final int colorPrimaryDark = 2130970200;
        public static final int colorPrimarySurface = 2130970201;
        public static final int colorPrimaryVariant = 2130970202;
        public static final int colorSecondary = 2130970203;
        public static final int colorSecondaryVariant = 2130970204;
        public static final int colorSurface = 2130970205;
        public static final int colorSwitchThumbNormal = 2130970206;
        /**
         * commitIcon is 2130970215, nine above colorSwitchThumbNormal. It starts a run that goes
         * through contentDescription (2130970227). contentInsetEnd then resumes at 2130970229,
         * skipping one value.
         */
        public static final int commitIcon = 2130970215;
        public static final int commonAvatarPlaceHolder = 2130970216;
        public static final int commonImageNetworkError = 2130970217;
        public static final int commonImageNoContent = 2130970218;
        public static final int confirm_key_background = 2130970219;
        public static final int confirm_key_text_color = 2130970220;
        public static final int constraintSet = 2130970221;
        public static final int constraint_referenced_ids = 2130970222;
        public static final int container_background = 2130970223;
        public static final int container_padding_left = 2130970224;
        public static final int container_padding_right = 2130970225;
        public static final int content = 2130970226;
        public static final int contentDescription = 2130970227;
        /**
         * From contentInsetEnd at 2130970229 to counterTextColor at 2130970259, 31 fields take 31
         * consecutive values. Inserting a new name in sorted position inside such a run cannot
         * keep both orders intact unless later values move too, and moved values reach callers
         * only after they are recompiled.
         */
        public static final int contentInsetEnd = 2130970229;
        public static final int contentInsetEndWithActions = 2130970230;
        public static final int contentInsetLeft = 2130970231;
        public static final int contentInsetRight = 2130970232;
        public static final int contentInsetStart = 2130970233;
        public static final int contentInsetStartWithNavigation = 2130970234;
        public static final int contentPadding = 2130970235;
        public static final int contentPaddingBottom = 2130970236;
        public static final int contentPaddingLeft = 2130970237;
        public static final int contentPaddingRight = 2130970238;
        public static final int contentPaddingTop = 2130970239;
        public static final int contentScrim = 2130970240;
        public static final int controlBackground = 2130970241;
        public static final int coordinatorLayoutStyle = 2130970242;
        public static final int cornerFamily = 2130970243;
        public static final int cornerFamilyBottomLeft = 2130970244;
        public static final int cornerFamilyBottomRight = 2130970245;
        public static final int cornerFamilyTopLeft = 2130970246;
        public static final int cornerFamilyTopRight = 2130970247;
        public static final int cornerRadius = 2130970248;
        public static final int cornerSize = 2130970249;
        public static final int cornerSizeBottomLeft = 2130970250;
        public static final int cornerSizeBottomRight = 2130970251;
        public static final int cornerSizeTopLeft = 2130970252;
        public static final int cornerSizeTopRight = 2130970253;
        public static final int counterEnabled = 2130970254;
        public static final int counterMaxLength = 2130970255;
        public static final int counterOverflowTextAppearance = 2130970256;
        public static final int counterOverflowTextColor = 2130970257;
        public static final int counterTextAppearance = 2130970258;
        public static final int counterTextColor = 2130970259;
        public static final int curTabTextColor = 2130970266;
        public static final int customNavigationLayout = 2130970267;
        public static final int dayInvalidStyle = 2130970270;
        public static final int daySelectedStyle = 2130970271;
        public static final int dayStyle = 2130970272;
        public static final int dayTodayStyle = 2130970273;
        /**
         * dayTodayStyle is 2130970273 and defaultQueryHint is 2130970285, a step of 12. The four
         * day fields just before it are consecutive, 2130970270 to 2130970273.
         */
        public static final int defaultQueryHint = 2130970285;
        public static final int delete_key_background = 2130970286;
        /**
         * The design fields start at 2130970292 and end at 2130970330 with small skips, for
         * example 3 between designBackgroundToast and designCardBackgroundColor. The run from
         * designTextContentSizeSecondary up to designWindowBackgroundColor is unbroken, 2130970315
         * to 2130970330.
         */
        public static final int designBackgroundToast = 2130970292;
        public static final int designCardBackgroundColor = 2130970295;
        public static final int designColorNegative = 2130970296;
        public static final int designColorNegativeSecondary = 2130970297;
        public static final int designColorPositive = 2130970298;
        public static final int designColorWarning = 2130970299;
        public static final int designDividerColor = 2130970300;
        public static final int designPageStartEndPadding = 2130970304;
        public static final int designPageTopBottomPadding = 2130970305;
        public static final int designTextContentColorPrimary = 2130970311;
        public static final int designTextContentSizePrimary = 2130970314;
        public static final int designTextContentSizeSecondary = 2130970315;
        public static final int designTextContentSizeTertiary = 2130970316;
        public static final int designTextErrorColorPrimary = 2130970317;
        public static final int designTextErrorSizePrimary = 2130970318;
        public static final int designTextHintColorPrimary = 2130970319;
        public static final int designTextHintSizePrimary = 2130970320;
        public static final int designTextTipColorPrimary = 2130970321;
        public static final int designTextTipSizePrimary = 2130970322;
        public static final int designTextTipSizeSecondary = 2130970323;
        public static final int designTextTitleColorPrimary = 2130970324;
        public static final int designTextTitleSizePrimary = 2130970325;
        public static final int designTextTitleSizeSecondary = 2130970326;
        public static final int designTextTitleSizeTertiary = 2130970327;
        public static final int designTextToastColor = 2130970328;
        public static final int designTextToastSize = 2130970329;
        public static final int designWindowBackgroundColor = 2130970330;
        public static final int dialogCornerRadius = 2130970333;
        public static final int dialogPreferredPadding = 2130970334;
        public static final int dialogTheme = 2130970335;
        public static final int dialog_content_color = 2130970336;
        public static final int dialog_inside_background = 2130970337;
        public static final int dialog_line_color = 2130970338;
        public static final int dialog_outside_background = 2130970339;
        public static final int dialog_title_color = 2130970340;
        public static final int din_resize_typeface = 2130970341;
        public static final int din_typeface = 2130970342;
        public static final int displayOptions = 2130970343;
        public static final int divider = 2130970344;
        /**
         * dividerColor (2130970345) and divider_color (2130970349) are distinct constants that
         * differ by 4. The camel-case names dividerHorizontal, dividerPadding and dividerVertical
         * sort between them, because each of their next letters has a smaller code than '_' once
         * the characters are compared in turn.
         */
        public static final int dividerColor = 2130970345;
        public static final int dividerHorizontal = 2130970346;
        public static final int dividerPadding = 2130970347;
        public static final int dividerVertical = 2130970348;
        public static final int divider_color = 2130970349;
        public static final int drawableBottomCompat = 2130970356;
        public static final int drawableEndCompat = 2130970357;
        public static final int drawableLeftCompat = 2130970358;
        public static final int drawableRightCompat = 2130970359;
        public static final int drawableSize = 2130970360;
        public static final int drawableStartCompat = 2130970361;
        public static final int drawableTint = 2130970362;
        public static final int drawableTintMode = 2130970363;
        public static final int drawableTopCompat = 2130970364;
        public static final int drawerArrowStyle = 2130970365;
        public static final int dropDownListViewStyle = 2130970366;
        public static final int dropdownListPreferredItemHeight = 2130970368;
        public static final int ea_item_background = 2130970370;
        public static final int ea_text_color = 2130970371;
        public static final int editTextBackground = 2130970372;
        public static final int editTextColor = 2130970373;
        public static final int editTextStyle = 2130970374;
        public static final int editable = 2130970375;
        public static final int elevation = 2130970376;
        public static final int elevationOverlayColor = 2130970377;
        public static final int elevationOverlayEnabled = 2130970378;
        public static final int emptyVisibility = 2130970379;
        public static final int endIconCheckable = 2130970380;
        public static final int endIconContentDescription = 2130970381;
        public static final int endIconDrawable = 2130970382;
        public static final int endIconMode = 2130970383;
        public static final int endIconTint = 2130970384;
        public static final int endIconTintMode = 2130970385;
        public static final int enforceMaterialTheme = 2130970386;
        public static final int enforceTextAppearance = 2130970387;
        public static final int ensureMinTouchTargetSize = 2130970388;
        public static final int errorEnabled = 2130970390;
        public static final int errorIconDrawable = 2130970391;
        public static final int errorIconTint = 2130970392;
        public static final int errorIconTintMode = 2130970393;
        public static final int errorTextAppearance = 2130970394;
        public static final int errorTextColor = 2130970395;
        public static final int error_enable = 2130970396;
        public static final int expandActivityOverflowButtonDrawable = 2130970397;
        public static final int expanded = 2130970405;
        public static final int expandedTitleGravity = 2130970408;
        public static final int expandedTitleMargin = 2130970409;
        public static final int expandedTitleMarginBottom = 2130970410;
        public static final int expandedTitleMarginEnd = 2130970411;
        public static final int expandedTitleMarginStart = 2130970412;
        public static final int expandedTitleMarginTop = 2130970413;
        public static final int expandedTitleTextAppearance = 2130970414;
        public static final int extendMotionSpec = 2130970415;
        public static final int extendedFloatingActionButtonStyle = 2130970416;
        public static final int fabAlignmentMode = 2130970417;
        public static final int fabAnimationMode = 2130970418;
        public static final int fabCradleMargin = 2130970419;
        public static final int fabCradleRoundedCornerRadius = 2130970420;
        public static final int fabCradleVerticalOffset = 2130970421;
        public static final int fabCustomSize = 2130970422;
        public static final int fabSize = 2130970423;
        public static final int fadeDelay = 2130970424;
        public static final int fadeDuration = 2130970425;
        public static final int fadeLength = 2130970426;
        public static final int fades = 2130970427;
        public static final int fail_image = 2130970428;
        public static final int fail_image_scale_type = 2130970429;
        public static final int failureImage = 2130970430;
        public static final int failureImageScaleType = 2130970431;
        public static final int fastScrollEnabled = 2130970432;
        public static final int fastScrollHorizontalThumbDrawable = 2130970433;
        public static final int fastScrollHorizontalTrackDrawable = 2130970434;
        public static final int fastScrollVerticalThumbDrawable = 2130970435;
        public static final int fastScrollVerticalTrackDrawable = 2130970436;
        /**
         * fillColor is 2130970441, five above fastScrollVerticalTrackDrawable at 2130970436. The
         * four fastScroll fields before it are consecutive, 2130970433 to 2130970436.
         */
        public static final int fillColor = 2130970441;
        public static final int firstBaselineToTopHeight = 2130970442;
        public static final int fixed_aspectRadio = 2130970443;
        public static final int floatingActionButtonStyle = 2130970447;
        public static final int font = 2130970449;
        public static final int fontFamily = 2130970450;
        public static final int fontProviderAuthority = 2130970451;
        public static final int fontProviderCerts = 2130970452;
        public static final int fontProviderFetchStrategy = 2130970453;
        public static final int fontProviderFetchTimeout = 2130970454;
        public static final int fontProviderPackage = 2130970455;
        public static final int fontProviderQuery = 2130970456;
        public static final int fontStyle = 2130970457;
        public static final int fontVariationSettings = 2130970458;
        public static final int fontWeight = 2130970459;
        public static final int footerColor = 2130970460;
        public static final int footerIndicatorHeight = 2130970461;
        public static final int footerIndicatorStyle = 2130970462;
        public static final int footerIndicatorUnderlinePadding = 2130970463;
        public static final int footerLineHeight = 2130970464;
        public static final int footerPadding = 2130970465;
        public static final int foregroundInsidePadding = 2130970466;
        public static final int gapBetweenBars = 2130970468;
        public static final int gapWidth = 2130970469;
        public static final int gif = 2130970470;
        public static final int goIcon = 2130970472;
        /**
         * goIcon is 2130970472 and gtGif is 2130970476, a step of 4. The three gt fields that
         * follow are consecutive, through 2130970478, and sort by the third character: 'G' then
         * 'P'.
         */
        public static final int gtGif = 2130970476;
        public static final int gtGifViewStyle = 2130970477;
        public static final int gtPaused = 2130970478;
        public static final int hasShadow = 2130970479;
        public static final int hasStickyHeaders = 2130970480;
        public static final int headerLayout = 2130970481;
        public static final int height = 2130970482;
        public static final int helperText = 2130970483;
        public static final int helperTextEnabled = 2130970484;
        public static final int helperTextTextAppearance = 2130970485;
        public static final int helperTextTextColor = 2130970486;
        public static final int hideMotionSpec = 2130970487;
        public static final int hideOnContentScroll = 2130970488;
        public static final int hideOnScroll = 2130970489;
        public static final int hide_key_background = 2130970490;
        public static final int hint = 2130970491;
        public static final int hintAnimationEnabled = 2130970492;
        public static final int hintEnabled = 2130970493;
        public static final int hintTextAppearance = 2130970494;
        public static final int hintTextColor = 2130970495;
        public static final int homeAsUpIndicator = 2130970497;
        public static final int homeLayout = 2130970498;
        public static final int hoveredFocusedTranslationZ = 2130970499;
        public static final int icon = 2130970500;
        public static final int iconEndPadding = 2130970501;
        public static final int iconGravity = 2130970502;
        public static final int iconPadding = 2130970503;
        public static final int iconSize = 2130970504;
        public static final int iconStartPadding = 2130970505;
        public static final int iconTint = 2130970506;
        public static final int iconTintMode = 2130970507;
        public static final int iconifiedByDefault = 2130970508;
        public static final int imageButtonStyle = 2130970509;
        public static final int image_empty = 2130970512;
        public static final int image_network = 2130970513;
        public static final int image_scale_type = 2130970514;
        public static final int inactive_color = 2130970516;
        public static final int indeterminateProgressStyle = 2130970518;
        public static final int indicatorColor = 2130970522;
        public static final int indicatorHeight = 2130970523;
        public static final int indicator_align = 2130970524;
        public static final int indicator_drawable = 2130970526;
        public static final int indicator_drawable_selected = 2130970527;
        public static final int indicator_padding_bottom = 2130970528;
        public static final int indicator_padding_left = 2130970529;
        public static final int indicator_padding_right = 2130970530;
        public static final int indicator_padding_top = 2130970531;
        public static final int inflate_layout = 2130970532;
        public static final int initialActivityCount = 2130970533;
        /**
         * The twelve inputItem fields hold 2130970534 to 2130970545 without a break. Names that
         * share a prefix and then differ only by an underscore suffix still sort strictly by
         * character, so inputItem_content comes before inputItem_content_digits.
         */
        public static final int inputItem_button_text = 2130970534;
        public static final int inputItem_content = 2130970535;
        public static final int inputItem_content_digits = 2130970536;
        public static final int inputItem_content_editable = 2130970537;
        public static final int inputItem_content_hint = 2130970538;
        public static final int inputItem_content_maxLength = 2130970539;
        public static final int inputItem_right_img = 2130970540;
        public static final int inputItem_showBottomLine = 2130970541;
        public static final int inputItem_showRightButton = 2130970542;
        public static final int inputItem_showRightImage = 2130970543;
        public static final int inputItem_title = 2130970544;
        public static final int inputItem_titleWrapContent = 2130970545;
        public static final int insetForeground = 2130970546;
        public static final int internalLayout = 2130970547;
        public static final int internalMaxHeight = 2130970548;
        public static final int internalMaxWidth = 2130970549;
        public static final int internalMinHeight = 2130970550;
        public static final int internalMinWidth = 2130970551;
        public static final int isDrawingListUnderStickyHeader = 2130970552;
        /**
         * isLightTheme is 2130970553, isMaterialTheme is 2130970555 and isOpened is 2130970557.
         * That is three neighbours with one value skipped between each pair, followed by a skip of
         * two before itemAnimationTime at 2130970560.
         */
        public static final int isLightTheme = 2130970553;
        public static final int isMaterialTheme = 2130970555;
        public static final int isOpened = 2130970557;
        public static final int itemAnimationTime = 2130970560;
        public static final int itemBackground = 2130970561;
        public static final int itemFillColor = 2130970562;
        public static final int itemHorizontalPadding = 2130970563;
        public static final int itemHorizontalTranslationEnabled = 2130970564;
        public static final int itemIconPadding = 2130970565;
        public static final int itemIconSize = 2130970566;
        public static final int itemIconTint = 2130970567;
        public static final int itemMaxLines = 2130970568;
        public static final int itemPadding = 2130970569;
        public static final int itemRippleColor = 2130970570;
        public static final int itemShapeAppearance = 2130970571;
        public static final int itemShapeAppearanceOverlay = 2130970572;
        public static final int itemShapeFillColor = 2130970573;
        public static final int itemShapeInsetBottom = 2130970574;
        public static final int itemShapeInsetEnd = 2130970575;
        public static final int itemShapeInsetStart = 2130970576;
        public static final int itemShapeInsetTop = 2130970577;
        public static final int itemSpacing = 2130970578;
        public static final int itemStrokeColor = 2130970579;
        public static final int itemStrokeWidth = 2130970580;
        public static final int itemTextAppearance = 2130970581;
        public static final int itemTextAppearanceActive = 2130970582;
        public static final int itemTextAppearanceInactive = 2130970583;
        public static final int itemTextColor = 2130970584;
        public static final int key_background = 2130970585;
        public static final int key_text_color = 2130970586;
        public static final int keyboard_background = 2130970587;
        public static final int keylines = 2130970588;
        /**
         * labelVisibilityMode at 2130970611 sits 23 above keylines at 2130970588. It starts the
         * longest unbroken run in the class: 76 fields with the consecutive values 2130970611
         * through layout_widthPercent at 2130970686.
         */
        public static final int labelVisibilityMode = 2130970611;
        public static final int lastBaselineToBottomHeight = 2130970612;
        public static final int layout = 2130970613;
        public static final int layoutManager = 2130970614;
        public static final int layout_anchor = 2130970615;
        public static final int layout_anchorGravity = 2130970616;
        public static final int layout_aspectRatio = 2130970617;
        public static final int layout_behavior = 2130970618;
        public static final int layout_collapseMode = 2130970619;
        public static final int layout_collapseParallaxMultiplier = 2130970620;
        public static final int layout_constrainedHeight = 2130970621;
        public static final int layout_constrainedWidth = 2130970622;
        /**
         * The 39 layout_constraint fields are consecutive, 2130970623 through 2130970661, inside
         * that longer run. Their order follows characters exactly: "Baseline" before "Bottom"
         * before "Circle", and "_creator" before "_to" because 'c' (99) is less than 't' (116).
         */
        public static final int layout_constraintBaseline_creator = 2130970623;
        public static final int layout_constraintBaseline_toBaselineOf = 2130970624;
        public static final int layout_constraintBottom_creator = 2130970625;
        public static final int layout_constraintBottom_toBottomOf = 2130970626;
        public static final int layout_constraintBottom_toTopOf = 2130970627;
        public static final int layout_constraintCircle = 2130970628;
        public static final int layout_constraintCircleAngle = 2130970629;
        public static final int layout_constraintCircleRadius = 2130970630;
        public static final int layout_constraintDimensionRatio = 2130970631;
        public static final int layout_constraintEnd_toEndOf = 2130970632;
        public static final int layout_constraintEnd_toStartOf = 2130970633;
        public static final int layout_constraintGuide_begin = 2130970634;
        public static final int layout_constraintGuide_end = 2130970635;
        public static final int layout_constraintGuide_percent = 2130970636;
        public static final int layout_constraintHeight_default = 2130970637;
        public static final int layout_constraintHeight_max = 2130970638;
        public static final int layout_constraintHeight_min = 2130970639;
        public static final int layout_constraintHeight_percent = 2130970640;
        public static final int layout_constraintHorizontal_bias = 2130970641;
        public static final int layout_constraintHorizontal_chainStyle = 2130970642;
        public static final int layout_constraintHorizontal_weight = 2130970643;
        public static final int layout_constraintLeft_creator = 2130970644;
        public static final int layout_constraintLeft_toLeftOf = 2130970645;
        public static final int layout_constraintLeft_toRightOf = 2130970646;
        public static final int layout_constraintRight_creator = 2130970647;
        public static final int layout_constraintRight_toLeftOf = 2130970648;
        public static final int layout_constraintRight_toRightOf = 2130970649;
        public static final int layout_constraintStart_toEndOf = 2130970650;
        public static final int layout_constraintStart_toStartOf = 2130970651;
        public static final int layout_constraintTop_creator = 2130970652;
        public static final int layout_constraintTop_toBottomOf = 2130970653;
        public static final int layout_constraintTop_toTopOf = 2130970654;
        public static final int layout_constraintVertical_bias = 2130970655;
        public static final int layout_constraintVertical_chainStyle = 2130970656;
        public static final int layout_constraintVertical_weight = 2130970657;
        public static final int layout_constraintWidth_default = 2130970658;
        public static final int layout_constraintWidth_max = 2130970659;
        public static final int layout_constraintWidth_min = 2130970660;
        public static final int layout_constraintWidth_percent = 2130970661;
        public static final int layout_dodgeInsetEdges = 2130970662;
        public static final int layout_editor_absoluteX = 2130970663;
        public static final int layout_editor_absoluteY = 2130970664;
        public static final int layout_goneMarginBottom = 2130970665;
        public static final int layout_goneMarginEnd = 2130970666;
        public static final int layout_goneMarginLeft = 2130970667;
        public static final int layout_goneMarginRight = 2130970668;
        public static final int layout_goneMarginStart = 2130970669;
        public static final int layout_goneMarginTop = 2130970670;
        public static final int layout_heightPercent = 2130970671;
        public static final int layout_insetEdge = 2130970672;
        public static final int layout_keyline = 2130970673;
        public static final int layout_marginBottomPercent = 2130970674;
        public static final int layout_marginEndPercent = 2130970675;
        public static final int layout_marginLeftPercent = 2130970676;
        public static final int layout_marginPercent = 2130970677;
        public static final int layout_marginRightPercent = 2130970678;
        public static final int layout_marginStartPercent = 2130970679;
        public static final int layout_marginTopPercent = 2130970680;
        public static final int layout_optimizationLevel = 2130970681;
        public static final int layout_scrollFlags = 2130970682;
        public static final int layout_scrollInterpolator = 2130970683;
        public static final int layout_srlBackgroundColor = 2130970684;
        public static final int layout_srlSpinnerStyle = 2130970685;
        public static final int layout_widthPercent = 2130970686;
        /**
         * liftOnScroll is 2130970693, seven above layout_widthPercent. The next 22 fields, through
         * listPreferredItemPaddingStart at 2130970713, are consecutive again.
         */
        public static final int liftOnScroll = 2130970693;
        public static final int liftOnScrollTargetViewId = 2130970694;
        public static final int lineHeight = 2130970695;
        public static final int linePosition = 2130970696;
        public static final int lineSpacing = 2130970697;
        public static final int lineWidth = 2130970698;
        public static final int listChoiceBackgroundIndicator = 2130970699;
        public static final int listChoiceIndicatorMultipleAnimated = 2130970700;
        public static final int listChoiceIndicatorSingleAnimated = 2130970701;
        public static final int listDividerAlertDialog = 2130970702;
        public static final int listItemLayout = 2130970703;
        public static final int listLayout = 2130970704;
        public static final int listMenuViewStyle = 2130970705;
        public static final int listPopupWindowStyle = 2130970706;
        public static final int listPreferredItemHeight = 2130970707;
        public static final int listPreferredItemHeightLarge = 2130970708;
        public static final int listPreferredItemHeightSmall = 2130970709;
        public static final int listPreferredItemPaddingEnd = 2130970710;
        public static final int listPreferredItemPaddingLeft = 2130970711;
        public static final int listPreferredItemPaddingRight = 2130970712;
        public static final int listPreferredItemPaddingStart = 2130970713;
        public static final int loadingImage = 2130970714;
        public static final int lockAspect = 2130970715;
        public static final int logo = 2130970716;
        public static final int logoDescription = 2130970717;
        /**
         * The next fifteen fields take the fifteen consecutive values 2130970719 through
         * 2130970733. The field before them, logoDescription, is 2130970717, so 2130970718 is
         * skipped just ahead of this run.
         */
        public static final int lottie_autoPlay = 2130970719;
        public static final int lottie_colorFilter = 2130970720;
        public static final int lottie_enableMergePathsForKitKatAndAbove = 2130970721;
        public static final int lottie_fallbackRes = 2130970722;
        public static final int lottie_fileName = 2130970723;
        public static final int lottie_imageAssetsFolder = 2130970724;
        public static final int lottie_loop = 2130970725;
        public static final int lottie_progress = 2130970726;
        public static final int lottie_rawRes = 2130970727;
        public static final int lottie_renderMode = 2130970728;
        public static final int lottie_repeatCount = 2130970729;
        public static final int lottie_repeatMode = 2130970730;
        public static final int lottie_scale = 2130970731;
        public static final int lottie_speed = 2130970732;
        public static final int lottie_url = 2130970733;
        /**
         * The eight marqueeview fields span 2130970735 to 2130970742. marqueeview_is_resetLocation
         * sorts before marqueeview_isclickalbe_stop because '_' (95) is less than 'c' (99), even
         * though both names start with "is".
         */
        public static final int marqueeview_is_resetLocation = 2130970735;
        public static final int marqueeview_isclickalbe_stop = 2130970736;
        public static final int marqueeview_repet_type = 2130970737;
        public static final int marqueeview_text_color = 2130970738;
        public static final int marqueeview_text_distance = 2130970739;
        public static final int marqueeview_text_size = 2130970740;
        public static final int marqueeview_text_speed = 2130970741;
        public static final int marqueeview_text_startlocationdistance = 2130970742;
        public static final int materialAlertDialogBodyTextStyle = 2130970743;
        public static final int materialAlertDialogTheme = 2130970744;
        public static final int materialAlertDialogTitleIconStyle = 2130970745;
        public static final int materialAlertDialogTitlePanelStyle = 2130970746;
        public static final int materialAlertDialogTitleTextStyle = 2130970747;
        public static final int materialButtonOutlinedStyle = 2130970748;
        public static final int materialButtonStyle = 2130970749;
        public static final int materialButtonToggleGroupStyle = 2130970750;
        public static final int materialCalendarDay = 2130970751;
        public static final int materialCalendarFullscreenTheme = 2130970752;
        public static final int materialCalendarHeaderConfirmButton = 2130970753;
        public static final int materialCalendarHeaderDivider = 2130970754;
        public static final int materialCalendarHeaderLayout = 2130970755;
        public static final int materialCalendarHeaderSelection = 2130970756;
        public static final int materialCalendarHeaderTitle = 2130970757;
        public static final int materialCalendarHeaderToggleButton = 2130970758;
        public static final int materialCalendarStyle = 2130970759;
        public static final int materialCalendarTheme = 2130970760;
        public static final int materialCardViewStyle = 2130970761;
        public static final int materialThemeOverlay = 2130970762;
        public static final int maxActionInlineWidth = 2130970764;
        public static final int maxButtonHeight = 2130970765;
        public static final int maxCharacterCount = 2130970766;
        public static final int maxCollapsedLines = 2130970767;
        public static final int maxHeight = 2130970768;
        public static final int maxImageSize = 2130970769;
        public static final int maxValue = 2130970771;
        /**
         * maxValue is 2130970771 and max_limit is 2130970773. The camel-case name sorts first
         * because 'V' (86) is less than '_' (95).
         */
        public static final int max_limit = 2130970773;
        public static final int max_lines = 2130970774;
        /**
         * The 29 md_ fields run unbroken from 2130970777 to 2130970805. measureWithLargestChild
         * and menu continue the run to 2130970807, so 31 values in a row are used here.
         */
        public static final int md_background_color = 2130970777;
        public static final int md_btn_negative_selector = 2130970778;
        public static final int md_btn_neutral_selector = 2130970779;
        public static final int md_btn_positive_selector = 2130970780;
        public static final int md_btn_ripple_color = 2130970781;
        public static final int md_btn_stacked_selector = 2130970782;
        public static final int md_btnstacked_gravity = 2130970783;
        public static final int md_buttons_gravity = 2130970784;
        public static final int md_content_color = 2130970785;
        public static final int md_content_gravity = 2130970786;
        public static final int md_dark_theme = 2130970787;
        public static final int md_divider = 2130970788;
        public static final int md_divider_color = 2130970789;
        public static final int md_icon = 2130970790;
        public static final int md_icon_limit_icon_to_default_size = 2130970791;
        public static final int md_icon_max_size = 2130970792;
        public static final int md_item_color = 2130970793;
        public static final int md_items_gravity = 2130970794;
        public static final int md_link_color = 2130970795;
        public static final int md_list_selector = 2130970796;
        public static final int md_medium_font = 2130970797;
        public static final int md_negative_color = 2130970798;
        public static final int md_neutral_color = 2130970799;
        public static final int md_positive_color = 2130970800;
        public static final int md_reduce_padding_no_title_no_buttons = 2130970801;
        public static final int md_regular_font = 2130970802;
        public static final int md_title_color = 2130970803;
        public static final int md_title_gravity = 2130970804;
        public static final int md_widget_color = 2130970805;
        public static final int measureWithLargestChild = 2130970806;
        public static final int menu = 2130970807;
        public static final int middle_page_cover = 2130970809;
        public static final int minTextSize = 2130970810;
        public static final int minTouchTargetSize = 2130970811;
        public static final int minValue = 2130970812;
        public static final int mode = 2130970813;
        /**
         * The thirteen mpb_ fields hold the consecutive values 2130970814 through 2130970826. They
         * sit between mode (2130970813) and multiChoiceItemLayout (2130970827), so the run joins
         * both neighbours without a break.
         */
        public static final int mpb_determinateCircularProgressStyle = 2130970814;
        public static final int mpb_indeterminateTint = 2130970815;
        public static final int mpb_indeterminateTintMode = 2130970816;
        public static final int mpb_progressBackgroundTint = 2130970817;
        public static final int mpb_progressBackgroundTintMode = 2130970818;
        public static final int mpb_progressStyle = 2130970819;
        public static final int mpb_progressTint = 2130970820;
        public static final int mpb_progressTintMode = 2130970821;
        public static final int mpb_secondaryProgressTint = 2130970822;
        public static final int mpb_secondaryProgressTintMode = 2130970823;
        public static final int mpb_setBothDrawables = 2130970824;
        public static final int mpb_showProgressBackground = 2130970825;
        public static final int mpb_useIntrinsicPadding = 2130970826;
        public static final int multiChoiceItemLayout = 2130970827;
        public static final int navigationContentDescription = 2130970828;
        public static final int navigationIcon = 2130970829;
        public static final int navigationMode = 2130970832;
        public static final int navigationViewStyle = 2130970833;
        public static final int number = 2130970835;
        public static final int numberColorNormal = 2130970836;
        public static final int numberColorSelected = 2130970837;
        public static final int numberPageSize = 2130970838;
        public static final int numberPickerStyle = 2130970839;
        public static final int numberTextSize = 2130970840;
        public static final int numericModifiers = 2130970841;
        public static final int open_mz_mode = 2130970843;
        public static final int overlapAnchor = 2130970844;
        public static final int overlayImage = 2130970845;
        public static final int paddingBottom = 2130970846;
        public static final int paddingBottomNoButtons = 2130970847;
        public static final int paddingEnd = 2130970848;
        public static final int paddingLeft = 2130970849;
        public static final int paddingStart = 2130970850;
        public static final int paddingTop = 2130970851;
        public static final int paddingTopBottom = 2130970852;
        public static final int paddingTopNoTitle = 2130970853;
        public static final int pageColor = 2130970854;
        public static final int panEnabled = 2130970855;
        public static final int panelBackground = 2130970856;
        public static final int panelMenuListTheme = 2130970857;
        public static final int panelMenuListWidth = 2130970858;
        /**
         * passwordToggleContentDescription starts at 2130970861, three above panelMenuListWidth at
         * 2130970858. The five password fields that follow are consecutive.
         */
        public static final int passwordToggleContentDescription = 2130970861;
        public static final int passwordToggleDrawable = 2130970862;
        public static final int passwordToggleEnabled = 2130970863;
        public static final int passwordToggleTint = 2130970864;
        public static final int passwordToggleTintMode = 2130970865;
        public static final int paused = 2130970867;
        public static final int place_holder_image = 2130970870;
        public static final int place_holder_scale_type = 2130970871;
        /**
         * placeholderImage (2130970872) and place_holder_image (2130970870) are separate constants
         * two apart. "place_" sorts before "placeh" because '_' (95) is less than 'h' (104). The
         * scale-type companions of the two names follow the same pairing.
         */
        public static final int placeholderImage = 2130970872;
        public static final int placeholderImageScaleType = 2130970873;
        public static final int pop_layout = 2130970874;
        public static final int popupMenuBackground = 2130970875;
        public static final int popupMenuStyle = 2130970876;
        public static final int popupTheme = 2130970877;
        public static final int popupWindowStyle = 2130970878;
        /**
         * The eight pr_ fields hold 2130970879 to 2130970886 in a single run. They follow
         * popupWindowStyle at 2130970878, so the run begins one value after it.
         */
        public static final int pr_adapterViewBackground = 2130970879;
        public static final int pr_content_layout = 2130970880;
        public static final int pr_empty_view_desc = 2130970881;
        public static final int pr_empty_view_image = 2130970882;
        public static final int pr_headerBackground = 2130970883;
        public static final int pr_headerIcon = 2130970884;
        public static final int pr_headerTextColor = 2130970885;
        public static final int pr_mode = 2130970886;
        public static final int precision = 2130970887;
        public static final int preserveIconSpacing = 2130970888;
        public static final int pressedStateOverlayImage = 2130970889;
        public static final int pressedTranslationZ = 2130970890;
        public static final int primaryColor = 2130970892;
        public static final int primaryColorDark = 2130970893;
        public static final int progress = 2130970894;
        public static final int progressBarAutoRotateInterval = 2130970895;
        public static final int progressBarImage = 2130970896;
        public static final int progressBarImageScaleType = 2130970897;
        public static final int progressBarPadding = 2130970898;
        public static final int progressBarStyle = 2130970899;
        public static final int progress_color = 2130970902;
        /**
         * pst_dividerPadding is 2130970912, ten above progress_color at 2130970902. The progress
         * fields before that step are consecutive only up to progressBarStyle at 2130970899.
         */
        public static final int pst_dividerPadding = 2130970912;
        public static final int pst_textAllCaps = 2130970913;
        public static final int queryBackground = 2130970914;
        public static final int queryHint = 2130970915;
        public static final int quickScaleEnabled = 2130970916;
        public static final int radioButtonStyle = 2130970917;
        public static final int radius = 2130970918;
        public static final int rangeFillColor = 2130970919;
        public static final int ratingBarStyle = 2130970920;
        public static final int ratingBarStyleIndicator = 2130970921;
        public static final int ratingBarStyleSmall = 2130970922;
        public static final int reRepeatDelayTime = 2130970923;
        public static final int recyclerViewStyle = 2130970924;
        /**
         * retryImage is 2130970930, six above recyclerViewStyle at 2130970924. The small run from
         * retryImage through reverseLayout ends at 2130970932, and ripper follows at 2130970940.
         */
        public static final int retryImage = 2130970930;
        public static final int retryImageScaleType = 2130970931;
        public static final int reverseLayout = 2130970932;
        public static final int ripper = 2130970940;
        public static final int rippleColor = 2130970941;
        /**
         * roundAsCircle (2130970943) and round_as_circle (2130970956) are distinct constants 13
         * apart. The round_ names sort after roundWithOverlayColor but before roundedCornerRadius,
         * because '_' (95) falls between 'W' (87) and 'e' (101).
         */
        public static final int roundAsCircle = 2130970943;
        public static final int roundBottomEnd = 2130970944;
        public static final int roundBottomLeft = 2130970945;
        public static final int roundBottomRight = 2130970946;
        public static final int roundBottomStart = 2130970947;
        public static final int roundTopEnd = 2130970950;
        public static final int roundTopLeft = 2130970951;
        public static final int roundTopRight = 2130970952;
        public static final int roundTopStart = 2130970953;
        public static final int roundWithOverlayColor = 2130970955;
        public static final int round_as_circle = 2130970956;
        public static final int round_corner = 2130970957;
        public static final int round_corner_bottom_left = 2130970958;
        public static final int round_corner_bottom_right = 2130970959;
        public static final int round_corner_top_left = 2130970960;
        public static final int round_corner_top_right = 2130970961;
        public static final int roundedCornerRadius = 2130970962;
        public static final int roundingBorderColor = 2130970963;
        public static final int roundingBorderPadding = 2130970964;
        public static final int roundingBorderWidth = 2130970965;
        /**
         * The twelve sbPreference fields run from 2130970968 to 2130970979. sb_handlerColor then
         * jumps to 2130970989, a step of 10, and "sbP" sorts before "sb_" since 'P' (80) is less
         * than '_' (95).
         */
        public static final int sbPreferenceChecked = 2130970968;
        public static final int sbPreferenceShowBottomShadow = 2130970969;
        public static final int sbPreferenceShowDivider = 2130970970;
        public static final int sbPreferenceShowTopShadow = 2130970971;
        public static final int sbPreferenceSwitchValue = 2130970972;
        public static final int sbPreferenceTextText = 2130970973;
        public static final int sbPreferenceTextTextColor = 2130970974;
        public static final int sbPreferenceTextTextSize = 2130970975;
        public static final int sbPreferenceTitleText = 2130970976;
        public static final int sbPreferenceTitleTextColor = 2130970977;
        public static final int sbPreferenceTitleTextSize = 2130970978;
        public static final int sbPreferenceType = 2130970979;
        public static final int sb_handlerColor = 2130970989;
        public static final int sb_horizontal = 2130970990;
        public static final int sb_indicatorColor = 2130970991;
        public static final int sb_indicatorTextColor = 2130970992;
        /**
         * The scrim and selection fields run from 2130971003 to 2130971018 with one skip.
         * selectedColor is 2130971014 and selectionDivider is 2130971016, so 2130971015 is used by
         * no field here.
         */
        public static final int scrimAnimationDuration = 2130971003;
        public static final int scrimBackground = 2130971004;
        public static final int scrimVisibleHeightTrigger = 2130971005;
        public static final int scrollOffset = 2130971006;
        public static final int searchHintIcon = 2130971007;
        public static final int searchIcon = 2130971008;
        public static final int searchViewStyle = 2130971009;
        public static final int seekBarStyle = 2130971010;
        public static final int selectableItemBackground = 2130971011;
        public static final int selectableItemBackgroundBorderless = 2130971012;
        public static final int selectedBold = 2130971013;
        public static final int selectedColor = 2130971014;
        public static final int selectionDivider = 2130971016;
        public static final int selectionDividerHeight = 2130971017;
        public static final int selectionDividersDistance = 2130971018;
        /**
         * shapeAppearance is 2130971031, thirteen above selectionDividersDistance. It begins an
         * unbroken run of 32 values that reaches showDividers at 2130971062.
         */
        public static final int shapeAppearance = 2130971031;
        public static final int shapeAppearanceLargeComponent = 2130971032;
        public static final int shapeAppearanceMediumComponent = 2130971033;
        public static final int shapeAppearanceOverlay = 2130971034;
        public static final int shapeAppearanceSmallComponent = 2130971035;
        /**
         * The 24 shimmer fields are consecutive, 2130971036 through 2130971059. Within them,
         * shimmer_base_alpha sorts before shimmer_base_color, and shimmer_image before
         * shimmer_image_margin_top, following the same prefix-first rule as elsewhere.
         */
        public static final int shimmer_auto_start = 2130971036;
        public static final int shimmer_base_alpha = 2130971037;
        public static final int shimmer_base_color = 2130971038;
        public static final int shimmer_clip_to_children = 2130971039;
        public static final int shimmer_colored = 2130971040;
        public static final int shimmer_direction = 2130971041;
        public static final int shimmer_dropoff = 2130971042;
        public static final int shimmer_duration = 2130971043;
        public static final int shimmer_fixed_height = 2130971044;
        public static final int shimmer_fixed_width = 2130971045;
        public static final int shimmer_height_ratio = 2130971046;
        public static final int shimmer_highlight_alpha = 2130971047;
        public static final int shimmer_highlight_color = 2130971048;
        public static final int shimmer_image = 2130971049;
        public static final int shimmer_image_margin_top = 2130971050;
        public static final int shimmer_image_scaleType = 2130971051;
        public static final int shimmer_image_width = 2130971052;
        public static final int shimmer_intensity = 2130971053;
        public static final int shimmer_repeat_count = 2130971054;
        public static final int shimmer_repeat_delay = 2130971055;
        public static final int shimmer_repeat_mode = 2130971056;
        public static final int shimmer_shape = 2130971057;
        public static final int shimmer_tilt = 2130971058;
        public static final int shimmer_width_ratio = 2130971059;
        public static final int shouldExpand = 2130971060;
        public static final int showAsAction = 2130971061;
        public static final int showDividers = 2130971062;
        public static final int showMotionSpec = 2130971064;
        public static final int showText = 2130971066;
        public static final int showTitle = 2130971068;
        public static final int shrinkMotionSpec = 2130971071;
        public static final int singleChoiceItemLayout = 2130971074;
        public static final int singleLine = 2130971075;
        public static final int singleSelection = 2130971076;
        public static final int sizeToFit = 2130971077;
        public static final int sl_cornerRadius = 2130971078;
        public static final int sl_dx = 2130971079;
        public static final int sl_dy = 2130971080;
        public static final int sl_shadowColor = 2130971081;
        public static final int sl_shadowRadius = 2130971082;
        public static final int small = 2130971084;
        public static final int snackbarButtonStyle = 2130971085;
        public static final int snackbarStyle = 2130971086;
        public static final int snap = 2130971087;
        public static final int snbListViewStyle = 2130971088;
        public static final int sobot_mhH_HeightDimen = 2130971090;
        public static final int sobot_mhH_HeightRatio = 2130971091;
        public static final int sobot_mhv_HeightDimen = 2130971092;
        public static final int sobot_mhv_HeightRatio = 2130971093;
        public static final int solidColor = 2130971094;
        public static final int space_size = 2130971096;
        public static final int spacing = 2130971097;
        public static final int spanCount = 2130971098;
        public static final int spinBars = 2130971099;
        public static final int spinnerDropDownItemStyle = 2130971100;
        public static final int spinnerStyle = 2130971101;
        public static final int splitTrack = 2130971103;
        public static final int src = 2130971104;
        public static final int srcCompat = 2130971105;
        /**
         * The 65 srl fields are consecutive, 2130971106 through 2130971170. Counting src and
         * srcCompat before them and stackFromEnd after, 68 values in a row are used, from
         * 2130971104 to 2130971171.
         */
        public static final int srlAccentColor = 2130971106;
        public static final int srlAnimatingColor = 2130971107;
        public static final int srlClassicsSpinnerStyle = 2130971108;
        public static final int srlDisableContentWhenLoading = 2130971109;
        public static final int srlDisableContentWhenRefresh = 2130971110;
        public static final int srlDragRate = 2130971111;
        public static final int srlDrawableArrow = 2130971112;
        public static final int srlDrawableArrowSize = 2130971113;
        public static final int srlDrawableMarginRight = 2130971114;
        public static final int srlDrawableProgress = 2130971115;
        public static final int srlDrawableProgressSize = 2130971116;
        public static final int srlDrawableSize = 2130971117;
        public static final int srlEnableAutoLoadMore = 2130971118;
        public static final int srlEnableClipFooterWhenFixedBehind = 2130971119;
        public static final int srlEnableClipHeaderWhenFixedBehind = 2130971120;
        public static final int srlEnableFooterFollowWhenLoadFinished = 2130971121;
        public static final int srlEnableFooterFollowWhenNoMoreData = 2130971122;
        public static final int srlEnableFooterTranslationContent = 2130971123;
        public static final int srlEnableHeaderTranslationContent = 2130971124;
        public static final int srlEnableHorizontalDrag = 2130971125;
        public static final int srlEnableLastTime = 2130971126;
        public static final int srlEnableLoadMore = 2130971127;
        public static final int srlEnableLoadMoreWhenContentNotFull = 2130971128;
        public static final int srlEnableNestedScrolling = 2130971129;
        public static final int srlEnableOverScrollBounce = 2130971130;
        public static final int srlEnableOverScrollDrag = 2130971131;
        public static final int srlEnablePreviewInEditMode = 2130971132;
        public static final int srlEnablePullToCloseTwoLevel = 2130971133;
        public static final int srlEnablePureScrollMode = 2130971134;
        public static final int srlEnableRefresh = 2130971135;
        public static final int srlEnableScrollContentWhenLoaded = 2130971136;
        public static final int srlEnableScrollContentWhenRefreshed = 2130971137;
        public static final int srlEnableTwoLevel = 2130971138;
        public static final int srlFinishDuration = 2130971139;
        public static final int srlFixedFooterViewId = 2130971140;
        public static final int srlFixedHeaderViewId = 2130971141;
        public static final int srlFloorDuration = 2130971142;
        public static final int srlFloorRage = 2130971143;
        public static final int srlFooterHeight = 2130971144;
        public static final int srlFooterInsetStart = 2130971145;
        public static final int srlFooterMaxDragRate = 2130971146;
        public static final int srlFooterTranslationViewId = 2130971147;
        public static final int srlFooterTriggerRate = 2130971148;
        public static final int srlHeaderHeight = 2130971149;
        public static final int srlHeaderInsetStart = 2130971150;
        public static final int srlHeaderMaxDragRate = 2130971151;
        public static final int srlHeaderTranslationViewId = 2130971152;
        public static final int srlHeaderTriggerRate = 2130971153;
        public static final int srlMaxRage = 2130971154;
        public static final int srlNormalColor = 2130971155;
        public static final int srlPrimaryColor = 2130971156;
        public static final int srlReboundDuration = 2130971157;
        public static final int srlRefreshRage = 2130971158;
        public static final int srlTextFailed = 2130971159;
        public static final int srlTextFinish = 2130971160;
        public static final int srlTextLoading = 2130971161;
        public static final int srlTextNothing = 2130971162;
        public static final int srlTextPulling = 2130971163;
        public static final int srlTextRefreshing = 2130971164;
        public static final int srlTextRelease = 2130971165;
        public static final int srlTextSecondary = 2130971166;
        public static final int srlTextSizeTime = 2130971167;
        public static final int srlTextSizeTitle = 2130971168;
        public static final int srlTextTimeMarginTop = 2130971169;
        public static final int srlTextUpdate = 2130971170;
        public static final int stackFromEnd = 2130971171;
        /**
         * startDelayTime is 2130971181, ten above stackFromEnd. From here to
         * stickyListHeadersListViewStyle at 2130971196 every value is used.
         */
        public static final int startDelayTime = 2130971181;
        public static final int startIconCheckable = 2130971182;
        public static final int startIconContentDescription = 2130971183;
        public static final int startIconDrawable = 2130971184;
        public static final int startIconTint = 2130971185;
        public static final int startIconTintMode = 2130971186;
        public static final int state_above_anchor = 2130971187;
        public static final int state_collapsed = 2130971188;
        public static final int state_collapsible = 2130971189;
        public static final int state_dragged = 2130971190;
        public static final int state_liftable = 2130971191;
        public static final int state_lifted = 2130971192;
        public static final int statusBarBackground = 2130971193;
        public static final int statusBarForeground = 2130971194;
        public static final int statusBarScrim = 2130971195;
        public static final int stickyListHeadersListViewStyle = 2130971196;
        /**
         * The 29 stl fields run unbroken from 2130971197 to 2130971225. The plain stroke fields
         * that follow continue the run to 2130971229.
         */
        public static final int stl_clickable = 2130971197;
        public static final int stl_customTabTextLayoutId = 2130971198;
        public static final int stl_customTabTextViewId = 2130971199;
        public static final int stl_defaultTabBackground = 2130971200;
        public static final int stl_defaultTabTextAllCaps = 2130971201;
        public static final int stl_defaultTabTextColor = 2130971202;
        public static final int stl_defaultTabTextHorizontalPadding = 2130971203;
        public static final int stl_defaultTabTextMinWidth = 2130971204;
        public static final int stl_defaultTabTextSize = 2130971205;
        public static final int stl_distributeEvenly = 2130971206;
        public static final int stl_dividerColor = 2130971207;
        public static final int stl_dividerColors = 2130971208;
        public static final int stl_dividerThickness = 2130971209;
        public static final int stl_drawDecorationAfterTab = 2130971210;
        public static final int stl_indicatorAlwaysInCenter = 2130971211;
        public static final int stl_indicatorColor = 2130971212;
        public static final int stl_indicatorColors = 2130971213;
        public static final int stl_indicatorCornerRadius = 2130971214;
        public static final int stl_indicatorGravity = 2130971215;
        public static final int stl_indicatorInFront = 2130971216;
        public static final int stl_indicatorInterpolation = 2130971217;
        public static final int stl_indicatorThickness = 2130971218;
        public static final int stl_indicatorWidth = 2130971219;
        public static final int stl_indicatorWithoutPadding = 2130971220;
        public static final int stl_overlineColor = 2130971221;
        public static final int stl_overlineThickness = 2130971222;
        public static final int stl_titleOffset = 2130971223;
        public static final int stl_underlineColor = 2130971224;
        public static final int stl_underlineThickness = 2130971225;
        public static final int strokeColor = 2130971226;
        public static final int strokeWidth = 2130971227;
        /**
         * strokeColor and strokeWidth (2130971226, 2130971227) come before stroke_color and
         * stroke_width (2130971228, 2130971229). Camel-case letters 'C' and 'W' sort below '_'.
         * The two spellings are four separate constants, not aliases of each other.
         */
        public static final int stroke_color = 2130971228;
        public static final int stroke_width = 2130971229;
        public static final int subMenuArrow = 2130971231;
        public static final int submitBackground = 2130971232;
        public static final int subtitle = 2130971233;
        public static final int subtitleTextAppearance = 2130971234;
        public static final int subtitleTextColor = 2130971235;
        public static final int subtitleTextStyle = 2130971236;
        public static final int suggestionRowLayout = 2130971238;
        public static final int switchMinWidth = 2130971240;
        public static final int switchPadding = 2130971241;
        public static final int switchStyle = 2130971242;
        public static final int switchTextAppearance = 2130971243;
        public static final int tabBackground = 2130971246;
        public static final int tabContentStart = 2130971247;
        public static final int tabGravity = 2130971248;
        public static final int tabIconTint = 2130971249;
        public static final int tabIconTintMode = 2130971250;
        public static final int tabIndicator = 2130971251;
        public static final int tabIndicatorAnimationDuration = 2130971252;
        public static final int tabIndicatorColor = 2130971253;
        public static final int tabIndicatorFullWidth = 2130971254;
        public static final int tabIndicatorGravity = 2130971255;
        public static final int tabIndicatorHeight = 2130971256;
        public static final int tabInlineLabel = 2130971257;
        public static final int tabMaxWidth = 2130971258;
        public static final int tabMinWidth = 2130971259;
        public static final int tabMode = 2130971260;
        public static final int tabPadding = 2130971261;
        public static final int tabPaddingBottom = 2130971262;
        public static final int tabPaddingEnd = 2130971263;
        public static final int tabPaddingLeftRight = 2130971264;
        public static final int tabPaddingStart = 2130971265;
        public static final int tabPaddingTop = 2130971266;
        public static final int tabRippleColor = 2130971267;
        public static final int tabSelectedTextColor = 2130971268;
        public static final int tabStyle = 2130971269;
        public static final int tabTextAppearance = 2130971270;
        public static final int tabTextColor = 2130971271;
        public static final int tabUnboundedRipple = 2130971272;
        public static final int tab_background = 2130971273;
        public static final int tab_border_background = 2130971274;
        public static final int tab_selected_text_color = 2130971275;
        public static final int tab_text = 2130971276;
        public static final int tab_text_color = 2130971277;
        public static final int textAllCaps = 2130971280;
        public static final int textAppearanceBody1 = 2130971281;
        public static final int textAppearanceBody2 = 2130971282;
        public static final int textAppearanceButton = 2130971283;
        public static final int textAppearanceCaption = 2130971284;
        public static final int textAppearanceHeadline1 = 2130971285;
        public static final int textAppearanceHeadline2 = 2130971286;
        public static final int textAppearanceHeadline3 = 2130971287;
        public static final int textAppearanceHeadline4 = 2130971288;
        public static final int textAppearanceHeadline5 = 2130971289;
        public static final int textAppearanceHeadline6 = 2130971290;
        public static final int textAppearanceLargePopupMenu = 2130971291;
        public static final int textAppearanceLineHeightEnabled = 2130971292;
        public static final int textAppearanceListItem = 2130971293;
        public static final int textAppearanceListItemSecondary = 2130971294;
        public static final int textAppearanceListItemSmall = 2130971295;
        public static final int textAppearanceOverline = 2130971296;
        public static final int textAppearancePopupMenuHeader = 2130971297;
        public static final int textAppearanceSearchResultSubtitle = 2130971298;
        public static final int textAppearanceSearchResultTitle = 2130971299;
        public static final int textAppearanceSmallPopupMenu = 2130971300;
        public static final int textAppearanceSubtitle1 = 2130971301;
        public static final int textAppearanceSubtitle2 = 2130971302;
        public static final int textColor = 2130971303;
        public static final int textColorAlertDialogListItem = 2130971304;
        public static final int textColorSearchUrl = 2130971305;
        public static final int textEndPadding = 2130971306;
        public static final int textInputStyle = 2130971307;
        public static final int textLocale = 2130971309;
        public static final int textSize = 2130971310;
        public static final int textStartPadding = 2130971311;
        /**
         * text_color is 2130971313 and textColor is 2130971303, ten apart. Just before them,
         * textLocale at 2130971309 follows textInputStyle at 2130971307, so 2130971308 is skipped.
         */
        public static final int text_color = 2130971313;
        public static final int text_empty = 2130971314;
        public static final int text_extra = 2130971315;
        public static final int text_horizontal_margin = 2130971316;
        public static final int text_layout = 2130971317;
        public static final int text_network = 2130971318;
        public static final int text_padding = 2130971319;
        public static final int theme = 2130971320;
        public static final int themeLineHeight = 2130971321;
        public static final int thickness = 2130971322;
        public static final int thumbTextPadding = 2130971323;
        public static final int thumbTint = 2130971324;
        public static final int thumbTintMode = 2130971325;
        public static final int tickMark = 2130971326;
        public static final int tickMarkTint = 2130971327;
        public static final int tickMarkTintMode = 2130971328;
        public static final int tileBackgroundColor = 2130971329;
        public static final int tint = 2130971330;
        public static final int tintMode = 2130971331;
        /**
         * title is 2130971339, eight above tintMode. titleEnabled follows four further on, at
         * 2130971343, and the title fields after that are consecutive through titlePadding at
         * 2130971350.
         */
        public static final int title = 2130971339;
        public static final int titleEnabled = 2130971343;
        public static final int titleMargin = 2130971344;
        public static final int titleMarginBottom = 2130971345;
        public static final int titleMarginEnd = 2130971346;
        public static final int titleMarginStart = 2130971347;
        public static final int titleMarginTop = 2130971348;
        public static final int titleMargins = 2130971349;
        public static final int titlePadding = 2130971350;
        public static final int titleTextAppearance = 2130971352;
        public static final int titleTextColor = 2130971353;
        public static final int titleTextStyle = 2130971354;
        public static final int toolbarId = 2130971358;
        public static final int toolbarNavigationButtonStyle = 2130971359;
        public static final int toolbarStyle = 2130971360;
        public static final int tooltipForegroundColor = 2130971364;
        public static final int tooltipFrameBackground = 2130971365;
        public static final int tooltipText = 2130971366;
        /**
         * tooltipText is 2130971366 and topLeftCorner is 2130971370, a step of 4. topPadding
         * (2130971372) and topRightCorner (2130971373) follow with one more skip between them.
         */
        public static final int topLeftCorner = 2130971370;
        public static final int topPadding = 2130971372;
        public static final int topRightCorner = 2130971373;
        public static final int track = 2130971375;
        public static final int trackTint = 2130971376;
        public static final int trackTintMode = 2130971377;
        public static final int ttcIndex = 2130971379;
        public static final int underlineColor = 2130971380;
        public static final int underlineHeight = 2130971381;
        public static final int unselectedColor = 2130971382;
        public static final int useCompatPadding = 2130971384;
        public static final int useMaterialThemeColors = 2130971385;
        public static final int viewAspectRatio = 2130971387;
        public static final int viewInflaterClass = 2130971388;
        public static final int virtualButtonPressedDrawable = 2130971389;
        public static final int voiceIcon = 2130971390;
        /**
         * The seven vpi fields hold 2130971391 through 2130971397, and the seven wheelview fields
         * continue at 2130971398 through 2130971404. Together that is fourteen unbroken values.
         */
        public static final int vpiCirclePageIndicatorStyle = 2130971391;
        public static final int vpiIconPageIndicatorStyle = 2130971392;
        public static final int vpiLinePageIndicatorStyle = 2130971393;
        public static final int vpiSimpleIndicatorStyle = 2130971394;
        public static final int vpiTabPageIndicatorStyle = 2130971395;
        public static final int vpiTitlePageIndicatorStyle = 2130971396;
        public static final int vpiUnderlinePageIndicatorStyle = 2130971397;
        public static final int wheelview_dividerColor = 2130971398;
        public static final int wheelview_gravity = 2130971399;
        public static final int wheelview_itemsVisible = 2130971400;
        public static final int wheelview_lineSpacingMultiplier = 2130971401;
        public static final int wheelview_textColorCenter = 2130971402;
        public static final int wheelview_textColorOut = 2130971403;
        public static final int wheelview_textSize = 2130971404;
        public static final int windowActionBar = 2130971405;
        public static final int windowActionBarOverlay = 2130971406;
        public static final int windowActionModeOverlay = 2130971407;
        public static final int windowFixedHeightMajor = 2130971408;
        public static final int windowFixedHeightMinor = 2130971409;
        public static final int windowFixedWidthMajor = 2130971410;
        public static final int windowFixedWidthMinor = 2130971411;
        public static final int windowMinWidthMajor = 2130971412;
        public static final int windowMinWidthMinor = 2130971413;
        public static final int windowNoTitle = 2130971414;
        /**
         * The 28 xmlCustomView fields hold 2130971415 through 2130971442 without a break. Among
         * them, names ending in "_alpha", "_color" and "_resource" for the same state sort
         * alphabetically by that last segment.
         */
        public static final int xmlCustomView_alpha = 2130971415;
        public static final int xmlCustomView_background_alpha = 2130971416;
        public static final int xmlCustomView_background_color = 2130971417;
        public static final int xmlCustomView_background_disable_alpha = 2130971418;
        public static final int xmlCustomView_background_disable_color = 2130971419;
        public static final int xmlCustomView_background_disable_resource = 2130971420;
        public static final int xmlCustomView_background_focused_alpha = 2130971421;
        public static final int xmlCustomView_background_focused_color = 2130971422;
        public static final int xmlCustomView_background_focused_resource = 2130971423;
        public static final int xmlCustomView_background_pressed_alpha = 2130971424;
        public static final int xmlCustomView_background_pressed_color = 2130971425;
        public static final int xmlCustomView_background_pressed_resource = 2130971426;
        public static final int xmlCustomView_background_resource = 2130971427;
        public static final int xmlCustomView_background_selected_alpha = 2130971428;
        public static final int xmlCustomView_background_selected_color = 2130971429;
        public static final int xmlCustomView_background_selected_resource = 2130971430;
        public static final int xmlCustomView_radius = 2130971431;
        public static final int xmlCustomView_radius_left_bottom = 2130971432;
        public static final int xmlCustomView_radius_left_top = 2130971433;
        public static final int xmlCustomView_radius_right_bottom = 2130971434;
        public static final int xmlCustomView_radius_right_top = 2130971435;
        public static final int xmlCustomView_stroke_color = 2130971436;
        public static final int xmlCustomView_stroke_width = 2130971437;
        public static final int xmlCustomView_text_color = 2130971438;
        public static final int xmlCustomView_text_disable_color = 2130971439;
        public static final int xmlCustomView_text_focused_color = 2130971440;
        public static final int xmlCustomView_text_pressed_color = 2130971441;
        public static final int xmlCustomView_text_selected_color = 2130971442;
        public static final int yearSelectedStyle = 2130971443;
        public static final int yearStyle = 2130971444;
        public static final int yearTodayStyle = 2130971445;
        /**
         * zoomEnabled holds the highest value, 2130971446. That is 2870 above the first field, so
         * the table covers 2871 possible values with 1357 fields, leaving 1514 unused. Up to the
         * int limit of 2147483647 there are still 16512201 values of room.
         */
        public static final int zoomEnabled = 2130971446;
    }
}
