/*
 * Named integer constants grouped into two nested holder classes with no logic, so other code can
 * use the names instead of literal numbers.
 */
package app.launcher;

public final class GoogleResources
{
    /**
     * Each field is a static final int set to a constant, so javac copies the value into every
     * class that reads it. A value changed here reaches those readers only after they are
     * recompiled too.
     */
    public static final class DrawableIds
    {
        public static final int common_full_open_on_phone = 2130837623;
        public static final int common_google_signin_btn_icon_dark = 2130837624;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837625;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837626;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837627;
        public static final int common_google_signin_btn_icon_disabled = 2130837628;
        public static final int common_google_signin_btn_icon_light = 2130837629;
        public static final int common_google_signin_btn_icon_light_focused = 2130837630;
        public static final int common_google_signin_btn_icon_light_normal = 2130837631;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837632;
        public static final int common_google_signin_btn_text_dark = 2130837633;
        public static final int common_google_signin_btn_text_dark_focused = 2130837634;
        public static final int common_google_signin_btn_text_dark_normal = 2130837635;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837636;
        public static final int common_google_signin_btn_text_disabled = 2130837637;
        public static final int common_google_signin_btn_text_light = 2130837638;
        public static final int common_google_signin_btn_text_light_focused = 2130837639;
        public static final int common_google_signin_btn_text_light_normal = 2130837640;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837641;
        public static final int googleg_disabled_color_18 = 2130837672;
        public static final int googleg_standard_color_18 = 2130837673;
        public static final int places_ic_clear = 2130837900;
        public static final int places_ic_search = 2130837901;
        public static final int powered_by_google_dark = 2130837938;
        public static final int powered_by_google_light = 2130837939;
    }

    /**
     * These constants follow the same rule as DrawableIds: they are inlined into readers at
     * compile time, so an edited value stays stale in any reader that is not rebuilt.
     */
    public static final class StringIds
    {
        public static final int common_google_play_services_enable_button = 2131361811;
        public static final int common_google_play_services_enable_text = 2131361812;
        public static final int common_google_play_services_enable_title = 2131361813;
        public static final int common_google_play_services_install_button = 2131361814;
        public static final int common_google_play_services_install_text = 2131361815;
        public static final int common_google_play_services_install_title = 2131361816;
        public static final int common_google_play_services_notification_ticker = 2131361817;
        public static final int common_google_play_services_unknown_issue = 2131361818;
        public static final int common_google_play_services_unsupported_text = 2131361819;
        public static final int common_google_play_services_update_button = 2131361820;
        public static final int common_google_play_services_update_text = 2131361821;
        public static final int common_google_play_services_update_title = 2131361822;
        public static final int common_google_play_services_updating_text = 2131361823;
        public static final int common_google_play_services_wear_update_text = 2131361824;
        public static final int common_open_on_phone = 2131361825;
        public static final int common_signin_button_text = 2131361826;
        public static final int common_signin_button_text_long = 2131361827;
        public static final int place_autocomplete_clear_button = 2131361842;
        public static final int place_autocomplete_search_hint = 2131361843;
    }
}
