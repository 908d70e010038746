package com.ralretec.nikeplus.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralretec.nikeplus.Constant;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpResponse;

/**
 * CookieSyncManager관련 기능을 facade 형태로 제공하는 class.
 * 어플리케이션 시작시점 혹은 그 이전, 웹뷰가 최초 생성되기 전에 initialize
 * 를 호출해야 한다.
 * 
 */
public class CookieStore
{
    private static final String LOG_TAG = "CookieStore";

    /**
     * Created eagerly. The instance holds no state; the CookieSyncManager is shared statically.
     */
    private static final CookieStore sCookieStore = new CookieStore();
    private static CookieSyncManager cookieSyncManager;

    /**
     * 생성자
     */
    private CookieStore()
    {
    }

    /**
     * application 시작시점에 initialize를 해야한다.
     * 
     * @param context
     *            어플리케이션의 context
     */
    public static void initialize(Context context)
    {
        // createInstance runs only once. startSync, stopSync and sync dereference
        // cookieSyncManager, so they throw a NullPointerException until initialize has run.
        if (cookieSyncManager == null)
        {
            cookieSyncManager = CookieSyncManager.createInstance(context);
        }
        // 앱 시작시 만료된 쿠키는 삭제 하도록 처리함
        CookieManager cookieManager = CookieManager.getInstance();
        // Expired cookies are pruned on every call, even when the manager already exists.
        cookieManager.removeExpiredCookie();
    }

    /**
     * 현 CookieStore 인스턴스를 리턴한다.
     */
    public static CookieStore get()
    {
        return sCookieStore;
    }

    /**
     * {@link CookieManager}의 resume() 을 호출해야함. 이는
     * {@link CookieSyncManager}.startSync() 로 가능하다.
     */
    public void startSync()
    {
        cookieSyncManager.startSync();
        
    }

    /**
     * {@link CookieManager}의 pause() 를 호출해야함. 이는
     * {@link CookieSyncManager}.stopSync() 로 가능하다.
     */
    public void stopSync()
    {
        cookieSyncManager.stopSync();
    }

    /**
     * {@link CookieManager}가 메모리에서 쿠키를 flush한다.
     */
    public void sync()
    {
        cookieSyncManager.sync();
    }

    /**
     * 만료된 쿠키와 세션 쿠키를 삭제한 후 {@link #sync()}를 호출한다.
     */
    public void removeAllCookies()
    {
        CookieManager.getInstance().removeExpiredCookie();
        CookieManager.getInstance().removeSessionCookie();
        sync();
        Logger.i("Cookie", "||||||||||| CookieStore removeAllCookies |||||||||||");
    }

    /**
     * CookieManager에 저장된 쿠키를 반환한다.
     * 
     * @return 호출하는 시점에 CookieManager 내부에 저장되어있는 쿠키
     */
    public String getCookie()
    {
        Logger.i("Cookie", "cookiestore getcookie domain ? " + Constant.getlotte_webName());

        return getCookie(Constant.getlotte_webName());
    }

    /**
     * CookieManager에 저장된 쿠키를 반환한다.
     * 
     * @return 호출하는 시점에 CookieManager 내부에 저장되어있는 쿠키
     */
    public String getCookie(String url)
    {

        CookieManager cookieManager = CookieManager.getInstance();

        // CookieManager returns null when it holds no cookie for the url.
        String cookie = cookieManager.getCookie(url);
        return cookie;
    }

    public void setCookieFromHttpMessage(HttpMessage message, String url)
    {
        Logger.d("cookie", "setCookieFromHttpMessage");
        // Only a BasicHttpResponse with status 200 refreshes the session time. Cookies are copied
        // from any message.
        if (BasicHttpResponse.class.isInstance(message))
        {
            Logger.d("cookie", "BasicHttpResponse.class.isInstance(message)");
            BasicHttpResponse response = (BasicHttpResponse) message;
            if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200)
            {   
                Logger.d("cookie", "BasicHttpResponse.class.isInstance(message)");

                SessionUtil.updateLastSessionTimeMillis();

            }
        }
        Header[] cookies = message.getHeaders("Set-Cookie");
        if (cookies != null && cookies.length > 0)
        {
        	Logger.d("cookie", "cookies != null && cookies.length > 0");
            for (Header cooky : cookies)
            {
            	Logger.d("cookie", url + " Set-Cookie received");
                // Each Set-Cookie header is stored for url exactly as received.
                CookieManager.getInstance().setCookie(url, cooky.getValue());
            }
            // Flushes once after the loop, and not at all when no header came.
            // CookieSyncManager.getInstance throws IllegalStateException unless createInstance ran
            // first.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * escapedCookiesString 에서 cookieName을 찾아낸후, 이값에 URLDecoding을 수행한 값을 리턴한다.
     */
    public String getCookieValue(String cookieName)
    {
        return getCookieValue(cookieName, Constant.getlotte_webName());
    }

    /**
     * escapedCookiesString 에서 cookieName을 찾아낸후, 이값에 URLDecoding을 수행한 값을 리턴한다.
     */
    public String getCookieValue(String cookieName, String url)
    {

        String cookieValue = "";
        try
        {
            // A Cookie string lists every cookie as a name=value pair. parseRawCookie keeps the
            // first pair as the cookie and later pairs as attributes, so "a=1; b=x%20y" gives "1"
            // for "a" and "x y" for "b". Names such as path, domain, expires, max-age, comment or
            // secure are taken as cookie fields instead. Any exception, including a null string or
            // an absent name, yields "".
            BasicClientCookie rawcookie = parseRawCookie(getCookie(url));
            String rawValue = rawcookie.getName().equals(cookieName) ? rawcookie.getValue() : rawcookie.getAttribute(cookieName);
            cookieValue = StringUtils.defaultString(URLDecoder.decode(rawValue, "UTF-8"), "");
        }
        catch (Exception e)
        {
        }
        return cookieValue;
    }

    /**
     * 서버로 부터 오는 raw형태의 쿠키 스트링을 BasicClientCookie로 변환한다.
     */
    public static BasicClientCookie parseRawCookie(String rawCookie) throws Exception
    {

        // Check for empty cookie.
        if (StringUtils.isEmpty(rawCookie))
        {
            // An empty or null string gives null rather than a cookie.
            return null;
        }

        // Split the cookie string in parts. The first part is the actual
        // cookie. All other parts are attributes of the cookie.
        String[] rawCookieParams = rawCookie.split(";");
        // The first pair splits at its first "=", so a value may hold "=" itself ("t=a=b" is "a=b");
        // a pair without "=" throws.
        String[] rawCookieNameAndValue = rawCookieParams[0].split("=", 2);

        if (rawCookieNameAndValue.length != 2)
        {
            throw new Exception("Invalid cookie: missing name and value.");
        }

        String cookieName = rawCookieNameAndValue[0].trim();
        String cookieValue = rawCookieNameAndValue[1].trim();

        // Create the new cookie with name and value.
        BasicClientCookie cookie = new BasicClientCookie(cookieName, cookieValue);

        // Process all additional cookie attributes.
        for (int i = 1; i < rawCookieParams.length; i++)
        {
            // A parameter splits at its first "="; one without "=" gets an empty value.
            String[] rawCookieParamNameAndValue = rawCookieParams[i].trim().split("=", 2);
            String paramName = rawCookieParamNameAndValue[0].trim();
            if (paramName.equalsIgnoreCase("secure"))
            {
                // Any "secure" parameter sets the flag, whatever value follows it.
                cookie.setSecure(true);
            }
            else
            {

                if (rawCookieParamNameAndValue.length != 2)
                {
                    // Should we ignore this parameter instead?
                }

                String paramValue = "";
                if (rawCookieParamNameAndValue.length == 2)
                    paramValue = rawCookieParamNameAndValue[1].trim();

                // Parsed with the default locale's FULL date-time style; text in any other form
                // throws a ParseException out of this method.
                if (paramName.equalsIgnoreCase("expires"))
                {
                    // This cookie attribute is the date when the Cookie will
                    // expire.
                    Date extractedCookieExpiryDate = DateFormat.getDateTimeInstance(DateFormat.FULL,
                            DateFormat.FULL).parse(paramValue);

                    cookie.setExpiryDate(extractedCookieExpiryDate);
                }
                else if (paramName.equalsIgnoreCase("max-age"))
                {
                    // Seconds from now, converted to milliseconds: max-age=3600 expires 3,600,000
                    // ms later. A non-numeric value throws NumberFormatException.
                    long maxAgeSeconds = Long.parseLong(paramValue);
                    Date currentDateTime = new Date();
                    Date maxAgeExpiryDate = new Date(currentDateTime.getTime() + maxAgeSeconds * 1000L);

                    cookie.setExpiryDate(maxAgeExpiryDate);
                }
                else if (paramName.equalsIgnoreCase("domain"))
                {
                    // This is the server domain that the cookie comes from.
                    cookie.setDomain(paramValue);
                }
                else if (paramName.equalsIgnoreCase("path"))
                {
                    // This is the path under which the cookie is visible
                    cookie.setPath(paramValue);
                }
                else if (paramName.equalsIgnoreCase("comment"))
                {
                    cookie.setComment(paramValue);
                }
                else
                {
                    // Unknown parameters, including later cookies in a Cookie string, are kept as
                    // attributes under their trimmed names.
                    cookie.setAttribute(paramName, paramValue);
                }
            }
        }

        return cookie;
    }
}
