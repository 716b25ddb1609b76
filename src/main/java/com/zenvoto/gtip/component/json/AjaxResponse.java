/*
 * Writes a string as the whole body of an HTTP response, as UTF-8 text/html, then closes the
 * writer.
 */
package com.zenvoto.gtip.component.json;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class AjaxResponse {
    public static void sendText(HttpServletResponse response, String responseText) {
        // The content type must be set before getWriter, or the charset is not applied to the
        // writer.
        response.setContentType("text/html;charset=utf-8");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            out.write(responseText);
        } catch (Exception ex) {
            // Write failures are only printed; the caller gets no error.
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closing the writer ends the response body, so nothing more can be written
                    // after this call.
                    out.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
