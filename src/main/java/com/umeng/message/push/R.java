package com.umeng.message.push;

/**
 * 推送 SDK 使用的资源 id
 */
public final class R {
    private R() {
        // Prevent instantiation
    }
    
    public static final class id {
        static public int um_interstitial_frame = 2131230970;
        static public int um_interstitial_content = 2131230969;
        static public int um_interstitial_bottom = 2131230967;
        static public int um_interstitial_iv_logo = 2131230972;
        static public int um_interstitial_iv_close = 2131230971;
        static public int um_interstitial_mark = 2131230973;
        static public int um_interstitial_tv_title = 2131230975;
        static public int um_interstitial_tv_content = 2131230974;
        static public int um_interstitial_btn_detail = 2131230968;
        static public int umeng_fi_close = 2131230976;
        static public int umeng_fi_img = 2131230977;
        static public int umeng_fi_mark = 2131230978;
        
        // 通知栏相关的 id
        static public int upush_notification_small_icon = 2131230989;
        static public int upush_notification_large_iv = 2131230987;
        static public int upush_notification_title = 2131230990;
        static public int upush_notification_content = 2131230984;
        static public int upush_notification_app_name = 2131230982;
        static public int upush_notification_banner = 2131230983;
        static public int upush_notification_shade_iv = 2131230988;
        static public int upush_notification_content_layout = 2131230985;
        static public int upush_notification_top_layout = 2131230991;
        static public int upush_notification_date = 2131230986;
        
        private id() {}
    }
    
    public static final class layout {
        static public int umeng_p_interstitial_layout = 2131427397;
        static public int umeng_p_interstitial_btm_layout = 2131427396;
        static public int umeng_p_fi_layout = 2131427395;
        
        // 通知栏相关的 layout
        static public int upush_notification_banner_layout = 2131427398;
        static public int upush_notification_shade_layout = 2131427399;
        
        private layout() {}
    }
    
    public static final class drawable {
        static public int umeng_p_btn_blue = 2131165337;
        static public int umeng_p_fb_close = 2131165338;
        static public int umeng_p_fb_mark = 2131165339;
        static public int umeng_p_fi_close = 2131165340;
        static public int umeng_p_fi_mark = 2131165341;
        static public int umeng_p_interstitial_mark = 2131165342;
        static public int umeng_p_sound_on = 2131165344;
        static public int umeng_p_sound_off = 2131165343;
        
        private drawable() {}
    }
    
    public static final class color {
        static public int upush_notification_title_color = 2131034227;
        static public int upush_notification_content_color = 2131034226;
        
        private color() {}
    }
    
    public static final class string {
        static public int umeng_p_btn_detail = 2131624052;
        
        private string() {}
    }
}
