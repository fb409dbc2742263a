package com.example.sevenstory;

public final class R
{
    private R()
    {

    }
    
    public static final class color
    {
        public static int themecolor1 = 2131034367;
        
        private color()
        {
        }
    }
    
    public static final class drawable
    {
        public static int launch_background = 2131165302;
        public static int themecolor = 2131165346;
        
        private drawable()
        {
        }
    }
    
    public static final class mipmap
    {
        public static int ic_launcher = 2131558400;
        public static int launch_image = 2131558401;
        
        private mipmap()
        {
        }
    }
    
    public static final class style
    {
        public static int LaunchTheme = 2131820776;
        public static int NormalTheme = 2131820787;
        
        private style()
        {
        }
    }
    
    public static final class xml
    {
        public static int device_filter = 2131951618;
        public static int network_security_config = 2131951620;
        
        private xml()
        {
        }
    }
}
