/*
 * Sends Java-serialized objects to the central service by HTTP POST and turns the replies into a
 * string or a deserialized object. postQuery does the core work: it adds rn and au authentication
 * parameters, writes the request body, hands the open connection to a DoWithHttpURLConnection
 * callback, and disconnects once that callback returns. postQueryHtml and postQueryObject each
 * supply such a callback. postUagQuery fills the method name into the configured address and then
 * calls postQueryObject. isOffline is a separate connect-only probe.
 */
package com.zenvoto.gtip.module.rbac.api.helper;

import com.zenvoto.gtip.component.security.SingleCipher;
import com.zenvoto.gtip.module.rbac.api.UagInterfaceAction;
import com.zenvoto.gtip.module.rbac.api.UnitedAgCenterParam;
import com.zenvoto.gtip.util.URLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.springframework.util.FileCopyUtils;

public class HttpInterfaceHelper {
    /**
     * Prefix joined with the timestamp rn before encryption in postQuery, so changing it changes
     * every au value sent.
     */
    public static final String PRIMARY_KEY = "example-api";

    /**
     * 使用http post请求, 以UagParam参照, 完成服务调用, 返回服务器接口调用结果
     * @param param 参数Bean
     * @param method 接口请求方法
     * @param requestObject 请求对象
     * @return 调用结果
     */
    public static Object postUagQuery(UnitedAgCenterParam param, String method, Object requestObject) {
        // Every {method} placeholder is replaced, so for method uploadMenu an address ending in
        // /{method} ends in /uploadMenu. Any exception from the call is rethrown wrapped in a
        // RuntimeException, so callers need no throws clause.
        String url = param.getRequestAddress();
        url = url.replace("{method}", method);
        try {
            return postQueryObject(url, requestObject);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断uagServer认证服务是否独立在线
     * @param param uag认证服务配置相关
     * @return true代表服务不可用
     */
    public static boolean isOffline(UnitedAgCenterParam param) {
        // A null configuration is reported as offline instead of throwing.
        if(param == null) {
            return true;
        }
        String url = param.getRequestAddress();
        try {
            URL requestURL = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) requestURL.openConnection();
            // Only the connect phase is bounded, at 3000 ms. No request body is sent and no status
            // is read, so any reachable listener counts as online. Any exception, including a
            // malformed address, yields true.
            urlConnection.setConnectTimeout(3000);
            urlConnection.connect();
            urlConnection.disconnect();
            return false;
        } catch (Exception ignore) {
            return true;
        }
    }

    /**
     * 使用http post请求, 返回一个HTML内容的字符串格式
     *
     * @param url 请求服务的URL字符串
     * @return html字符数据
     */
    public static String postQueryHtml(String url, Object object) throws Exception {
        return postQuery(url, object, new DoWithHttpURLConnection<String>() {
            public String doWithHttpURLConnection(HttpURLConnection httpURLConnection) throws Exception {
                int responseCode = httpURLConnection.getResponseCode();
                InputStream inputStream = null;
                try {
                    // The listed codes read the normal body. Any other code reads the error
                    // stream, or the input stream if that call throws, so the server's error text
                    // is returned as the result rather than raised.
                    if ((responseCode >= 200 && responseCode < 300) || responseCode == 304 || responseCode == 1223) {
                        inputStream = httpURLConnection.getInputStream();
                    } else {
                        try {
                            inputStream = httpURLConnection.getErrorStream();
                        } catch (Exception ignore) {
                            inputStream = httpURLConnection.getInputStream();
                        }
                    }
                    try {
                        return FileCopyUtils.copyToString(new InputStreamReader(inputStream,"UTF-8"));
                    } catch (Exception e) {
                        throw new HttpInterfaceException(e);
                    }
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        });
    }

    /**
     * 使用http post请求, 返回一个结果对象
     *
     * @param url 请求服务的URL字符串
     * @param object 请求参数
     * @return 服务端返回对象
     */
    public static Object postQueryObject(String url, Object object) throws Exception {
        return postQuery(url, object, new DoWithHttpURLConnection<Object>() {
            public Object doWithHttpURLConnection(HttpURLConnection httpURLConnection) throws Exception {
                int responseCode = httpURLConnection.getResponseCode();
                InputStream inputStream = null;
                try {
                    if ((responseCode >= 200 && responseCode < 300) || responseCode == 304 || responseCode == 1223) {
                        inputStream = httpURLConnection.getInputStream();
                        try {
                            // Each class named in the reply must pass
                            // UagInterfaceAction.isRequestValueClass, and dynamic proxies are
                            // refused. A disallowed class therefore raises InvalidClassException
                            // before super.resolveClass is reached.
                            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream) {
                                @Override
                                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                    if (!UagInterfaceAction.isRequestValueClass(desc.getName())) {
                                        throw new InvalidClassException(desc.getName(), "Class not permitted in response");
                                    }
                                    return super.resolveClass(desc);
                                }

                                @Override
                                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                                    throw new InvalidClassException("Proxy class not permitted in response");
                                }
                            };
                            return objectInputStream.readObject();
                        } catch (IOException ignore) {
                            handleInputStreamException(inputStream);
                            // handleInputStreamException always throws, so this line never runs;
                            // it only gives the block the throw the compiler requires.
                            throw new HttpInterfaceException("不可能到达");
                        }
                    } else {
                        try {
                            inputStream = httpURLConnection.getErrorStream();
                        } catch (Exception ignore) {
                            inputStream = httpURLConnection.getInputStream();
                        }
                        // On a failure status the body text becomes the exception message, or a
                        // null message when there is no stream.
                        handleInputStreamException(inputStream);
                        throw new HttpInterfaceException("不可能到达");
                    }
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        });
    }

    /**
     * Callback that postQuery runs after the request body is written. The connection is
     * disconnected as soon as the callback returns, so it must read everything it needs first.
     */
    public interface DoWithHttpURLConnection<T> {
        /**
         * 通过http url connection获得响应结果
         *
         * @param httpURLConnection httpURLConnection
         * @return 执行结果
         */
        T doWithHttpURLConnection(HttpURLConnection httpURLConnection) throws Exception;
    }


    /**
     * Always throws. The stream's text, decoded as UTF-8, becomes the message; an IOException
     * while reading becomes the cause instead.
     */
    private static void handleInputStreamException(InputStream inputStream) {
        try {
            String exception = inputStream == null ? null : FileCopyUtils.copyToString(new InputStreamReader(inputStream, "UTF-8"));
                    throw new HttpInterfaceException(exception);
        } catch (IOException e) {
            throw new HttpInterfaceException(e);
        }
    }

    public static <T> T postQuery(String url, Object object, DoWithHttpURLConnection<T> doWithHttpURLConnection) throws Exception {
        // rn is the current time in milliseconds as a decimal string. au is the hex form of the
        // default SingleCipher's encryption of PRIMARY_KEY followed by rn. Both are passed to
        // URLUtils.addParam to form the request URL, so the pair changes with the clock.
        String rn = String.valueOf(System.currentTimeMillis());
        String au = Hex.encodeHexString(SingleCipher.getDefaultCipher().encrypt((PRIMARY_KEY + rn).getBytes("UTF-8")));
        Map<String, String> urlAuthenMap = new HashMap<String, String>();
        urlAuthenMap.put("rn", rn);
        urlAuthenMap.put("au", au);
        url = URLUtils.addParam(url, urlAuthenMap);

        URL requestUrl = new URL(url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) requestUrl.openConnection();

        //设置参数
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        // The body is a Java serialization stream, so the object and everything it references must
        // be Serializable, or writeObject fails before any reply is read.
        httpURLConnection.setRequestProperty("Content-type", "application/x-java-serialized-object;charset=UTF-8");
        httpURLConnection.setRequestMethod("POST");


        try {
            // The body is written, flushed and closed before the callback runs, so the callback's
            // call to getResponseCode sees a complete request.
            ObjectOutputStream outputStream = new ObjectOutputStream(httpURLConnection.getOutputStream());
            outputStream.writeObject(object);
            outputStream.flush();
            outputStream.close();
            return doWithHttpURLConnection.doWithHttpURLConnection(httpURLConnection);
        } finally {
            try {
                // Disconnect runs even when writing or the callback throws. Its own failures are
                // ignored so they cannot replace the original exception.
                httpURLConnection.disconnect();
            } catch (Exception ignore) {
            }
        }
    }

}
