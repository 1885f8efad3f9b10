package com.markupartist.android.widget.pulltorefresh;

public final class R {
    
    private R() {}
    
    public static final class string {
        
        public static final int app_name = 0x7F10002D;
        
        public static final int pull_to_refresh_pull_label = 0x7F100081;
        
        public static final int pull_to_refresh_refreshing_label = 0x7F100082;
        
        public static final int pull_to_refresh_release_label = 0x7F100083;
        
        public static final int pull_to_refresh_tap_label = 0x7F100084;
        
        private string() {}
    }
    
    public static final class layout {
        
        public static final int pull_to_refresh_header = 0x7F0D0078;
        
        private layout() {}
    }
    
    public static final class id {
        
        public static final int pull_to_refresh_header = 0x7F0A00E1;
        
        public static final int pull_to_refresh_image = 0x7F0A00E2;
        
        public static final int pull_to_refresh_progress = 0x7F0A00E3;
        
        public static final int pull_to_refresh_text = 0x7F0A00E4;
        
        public static final int pull_to_refresh_updated_at = 0x7F0A00E5;
        
        private id() {}
    }
    
    public static final class drawable {
        
        public static final int ic_pulltorefresh_arrow = 0x7F0800AC;
        
        public static final int icon = 0x7F0800B9;
        
        public static final int pull_to_refresh_header_background = 0x7F0800E0;
        
        private drawable() {}
    }
}
