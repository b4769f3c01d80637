package com.yc.utesdk.listener;

/**
 * One listener carries call, SMS and app reminder callbacks; the type argument must be read
 * against the constants declared here.
 */
public interface CallSmsAppRemindListener {


    /**
     * App and notification type codes run 0 through 61 with no gaps; a new app must take the next
     * free number, because reusing or reordering a value changes its meaning.
     */
    int TYPE_CALL = 0 ;    //通话
    int TYPE_QQ = 1 ;      //QQ
    int TYPE_WECHAT = 2 ;   //微信
    int TYPE_SMS = 3 ;  //短信
    int TYPE_OTHERS = 4 ;  //其它
    int TYPE_FACEBOOK = 5 ;   //脸书
    int TYPE_TWITTER = 6 ;    //推特
    int TYPE_WHATSAPP = 7 ;   //WhatsApp
    int TYPE_SKYPE = 8 ;   //Skype
    int TYPE_FACEBOOK_MESSENGER = 9 ;   //messenger
    int TYPE_HANGOUTS = 10 ;   //hangouts
    int TYPE_LINE = 11 ;   //LINE
    int TYPE_LINKEDIN = 12 ;    //LinkedIn
    int TYPE_INSTAGRAM = 13 ;  //Instagram
    int TYPE_VIBER = 14 ;  //Viber
    int TYPE_KAKAO_TALK = 15 ;  //KakaoTalk
    int TYPE_VKONTAKTE = 16 ;    //VKontakte
    int TYPE_SNAPCHAT = 17 ;   //Snapchat
    int TYPE_GOOGLE_PLUS = 18 ;   //Google+
    int TYPE_GMAIL = 19 ;   //Gmail
    int TYPE_FLICKR = 20 ;   //Flickr
    int TYPE_TUMBLR = 21 ;   //Tumblr
    int TYPE_PINTEREST = 22 ;   //Pinterest
    int TYPE_YOUTUBE = 23 ;   //Youtube
    int TYPE_TELEGRAM = 24 ;   //Telegram
    int TYPE_TRUECALLER = 25 ;   //True Caller
    int TYPE_PAYTM = 26 ;   //PayTm
    int TYPE_ZALO = 27 ;   //Zalo
    int TYPE_IMO = 28 ;   //IMO

    int TYPE_MICROSOFT_TEAMS = 29 ;   //Microsoft Teams
    int TYPE_OUTLOOK = 30 ;   //Outlook 邮件
    int TYPE_SWIGGY = 31 ;   //Swiggy
    int TYPE_ZOMATO = 32 ;   //Zomato
    int TYPE_GPAY = 33 ;   //GPay
    int TYPE_PHONEPE = 34 ;   //PhonePe
    int TYPE_HOTSTAR = 35 ;   //Hotstar
    int TYPE_PRIMEVIDEO = 36 ;   // Primevideo
    int TYPE_FLIPKART = 37 ;   //Flipkart
    int TYPE_AMAZON = 38 ;   //Amazon 亚马逊
    int TYPE_MYNTRA = 39 ;   //Myntra
    int TYPE_NOISEAPP = 40 ;   // NoiseApp APP
    int TYPE_DAILYHUNT = 41 ;   //Dailyhunt
    int TYPE_INSHORTS = 42 ;   //inshorts
    int TYPE_BOOKMYSHOW = 43 ;   //Bookmyshow
    int TYPE_CALENDAR = 44 ;   //Calendar 日历
    int TYPE_JIO_TV = 45 ;   //JIO TV
    int TYPE_MAKE_MY_TRIP = 46 ;   //Make My Trip
    int TYPE_NETFLIX = 47 ;   //Netflix
    int TYPE_OLA = 48 ;   //Ola
    int TYPE_REFLEX_APP = 49 ;   //Reflex
    int TYPE_UBER = 50 ;   //Uber App
    int TYPE_YT_MUSIC = 51 ;   //Youtube音樂
    int TYPE_WHATSAPP_BUSINESS = 52 ;   //Whatsapp Business
    int TYPE_DUNZO = 53 ;   //Dunzo App
    int TYPE_GAANA = 54 ;   //Gaana
    int TYPE_GOOGLE_DRIVE = 55 ;   //Google drive
    int TYPE_GOOGLECHAT = 56 ;   //Googlechat
    int TYPE_WYNK_MUSIC = 57 ;   //Wynk Music
    int TYPE_YAHOO = 58 ;   //Yahoo
    int TYPE_TITAN_SMART_WORLD = 59 ;   //Titan Smart World
    int TYPE_SLACK = 60 ;   //Slack
    int TYPE_SPOTIFY = 61 ;   //Spotify



    /**
     * Call status codes start at 1000, so they stay clear of the app type codes 0 to 61 that share
     * the int type parameter.
     */
    int CALL_MUTE_SET = 1000 ; // 设置为静音
    /**
     * CALL_MUTE and CALL_NOT_MUTE report the phone's ring state, while CALL_MUTE_SET reports that
     * muting was applied.
     */
    int CALL_MUTE = 1001 ;  //手机处于静音状态 (用来区分静音和非静音)
    int CALL_NOT_MUTE = 1002 ;  //手机不是静音状态 (用来区分静音和非静音)

    /**
     * CALLER_INTERFACE_DISAPPEARS and PRESS_END_CALL_BUTTON are separate codes, so closing the
     * incoming call screen and pressing end call can be handled apart.
     */
    int CALLER_INTERFACE_DISAPPEARS = 1003  ; //代表来电界面消失
    int PRESS_END_CALL_BUTTON = 1004  ; //来电界面点击结束通话按钮状态


    /**
     * 来电提醒状态回调 (接听/挂断/静音/点击挂断按钮)
     * @param from  结果标志
     * @param type  状态类型，见 CALL_MUTE_SET 等常量
     */
    void onCallRemindStatus(boolean from,int type);


    /**
     * 短信/App提醒
     */
    void onSmsAppRemindStatus(boolean open,  int type );


    /**
     * 查询提醒状态结果
     * @param computable  手表app是否支持计算
     */
    void onQueryRemindDisplay( boolean computable );

}
