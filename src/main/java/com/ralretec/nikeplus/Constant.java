/*
 * Holds the server base addresses for each deploy phase, the relative page paths of the site (each
 * beginning with "/"), the menu labels and a few app-wide static settings. The three webName
 * getters pick a base address by switching on BuildConfig.DEPLOY_PHASE. getlotte_Secure ignores
 * the phase. The update-dialog and debug switches are fixed true here, while the create-case
 * number and text can be set and read from anywhere in the app.
 */
package com.ralretec.nikeplus;

public class Constant {
	/*
	 *  WEBVIEW 서버 url
	 */
	private static final String lotteM="http://m.brandshop.example";
	private static final String lotte_secure="https://msecure.brandshop.example";
	
	private static final String lotteDevM="http://mdev.brandshop.example";
	private static final String lotte_stage_secure="https://msecure.brandshop.example:8448";
    
    
	private static final String lotte_image="";
	private static final String stage_lotte_image="";
	private static final String test_lotte_image="";
	
	public static final String lotte="http://mlecs.brandshop.example";
	
	/*
	 * Menu item names
	 */
	public static String[] items = new String[] {
		"SHOP.COM","MEMBERSHIP","MEMBERS ONLY","BAR & QR","멤버십 매장 티켓함","상품구매내역","가까운 매장 찾기","알림 메시지 함","설정"
	};
	

	/*
	 *  0 번째는 DisplayShop 탭,1 번째는  Home 탭,2 번째는  event 탭, 
	 */
	public static String loginMainUrl="/app/main.lecs";
	
	/**
	 * Tab paths indexed as the comment above states.
	 */
	public static String[] mainUrl = new String[]{
			
			"/mobile/display/displayShop.lecs",
			"/app/main.lecs",
			"/app/eventMain.lecs"
	};
	
	
	/*
	 * Menu item의 url
	 */
	public static String messageUrl="/app/messageList.lecs";
	
	/**
	 * Entries follow the order of items, as the inline comments mark.
	 */
	public static String[] menuUrl = new String[]{
		// SHOP.COM
		"/mobile/display/displayShop.lecs",
		// MEMEBERSHIP
		"/app/main.lecs",
		// MEMEBERS ONLY
		"/app/eventMain.lecs",
		// BAR & QR
		"/app/showEventInfo.lecs",
		// MEMBERS SHIP TECKT
		"/app/getOfflineOrder.lecs",
		// MY ORDER
		"",
		// NEAR STORE
		"",
		// NOTI
		messageUrl,
	};
	
	
	
	/*
	 *  로그인
	 */
	public static String loginInfo="/app/loginInfo.lecs";
	public static String loginUrl="/mobile/member/showLoginApp.lecs";
	/*
	 *  로그아웃
	 */
	public static String logoutUrl="/app/logout.lecs";
	
	/*
	 * 로그인 후 휴면상태일 경우
	 */
	public static String loginDisabledUrl="/app/loginDisabled.lecs";
	
	
	/*
	 * 웹뷰에 에러페이지 발생 시
	 */
	public static String erroUrl="/helpdesk_page_error.html";
	
	/*
	 * 자동로그인
	 */
	public static String autoLoginUrl="/mobile/login/autoLogin.lecs";
	
	/**
	 * CodePopupActivity uses this as the barcode width and one third of it as the height.
	 */
	public static int SAMPLE_IMAGE_LONGEST=400;

    public static String urlHost="";

	/**
	 * A query string with no leading "?" or "&", so whoever appends it must add the separator.
	 */
	public static String trafficUrl ="influx_channel_no=157224&utm_source=Androids&utm_medium=App";

	public static String getlotteM_webName(){
		
		String tmpReturn="";
		// Debug uses the dev host, and Stage and Release both use the m host. Release has no
		// break, but it falls only into the empty default.
		switch (BuildConfig.DEPLOY_PHASE) {
		case Debug:
			tmpReturn=lotteDevM;
			break;

		case	Stage :
			tmpReturn=lotteM;
			break;
			
		case Release:
			tmpReturn=lotteM;
		default:
			break;
		}
		
		return tmpReturn;
	}
	
	/**
	 * Debug and Stage both resolve to the secure host on port 8448, and Release to the plain
	 * secure host.
	 */
	public static String getlotte_webName(){
		String tmpReturn="";
		switch (BuildConfig.DEPLOY_PHASE) {
		
		case Debug:
			tmpReturn=lotte_stage_secure;
			break;

		case	Stage :
			tmpReturn=lotte_stage_secure;
			break;
			
		case Release:
			tmpReturn=lotte_secure;
		default:
			break;
		}
		
		return tmpReturn;
	}
	
	public static String getlotte_image_webName(){
		
		String tmpReturn="";
		switch (BuildConfig.DEPLOY_PHASE) {
		case Debug:
			tmpReturn=stage_lotte_image;
			break;

		case	Stage :
			tmpReturn=test_lotte_image;
			break;
			
		case Release:
			tmpReturn=lotte_image;
		default:
			break;
		}
		
		return tmpReturn;
	}
	
	
	/**
	 * Returns the production secure host whatever the deploy phase.
	 */
	public static String getlotte_Secure(){
		return lotte_secure;
	}
	
	public static String GOOGLE_ANALYTICS= "UA-XXXXXXXX-X";
	
	//앱 업데이트 팝업 여부
	private static boolean isUpdateDialogShow=true;
	//디버깅 인가 아닌가.
	private static boolean isDebug=true;
	/**
	 * The create-case number and text are plain statics with setters below, shared by every caller
	 * and not persisted.
	 */
	private static int intCreateCase=0;
	private static String strCreateCase="";
	
	public static boolean isUpdateDialogShow(){
		return isUpdateDialogShow;
	}
	
	/**
	 * Fixed true, with no setter here, and independent of BaseActivity.isDebuggable().
	 */
	public static boolean isDebug(){
		return isDebug;
	}
	
	public static int getCreateCase(){
		return intCreateCase;
	}
	
	public static void setCreateCase(int num){
		intCreateCase = num;
	}
	
	public static String getCreateCaseStr(){
		return strCreateCase;
	}
	
	public static void setCreateCaseStr(String str){
		strCreateCase = str;
	}
	
}
