/*
 * On POST, stores a non-blank "accode" parameter as a .license file under WEB-INF/classes, then
 * restarts the Spring context and then the Struts dispatcher. Each restart is skipped if that part
 * has no instance. The request is always forwarded to /index.jsp. An exception during restart is
 * recorded as the current AuthBody's error message instead of being thrown.
 */
package com.zenvoto.gtip.web.authorize;

import com.zenvoto.gtip.component.authorize.AuthBody;
import com.zenvoto.gtip.web.spring.GtipContextLoaderListener;
import com.zenvoto.gtip.web.struts2.dispatcher.GtipFilterDispatcher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.FileCopyUtils;
import org.springframework.util.StringUtils;

public class AuthorizeServlet extends HttpServlet {

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String accode = req.getParameter("accode");

        if (StringUtils.hasText(accode)) {
            File directory = new File(req.getServletContext().getRealPath("/WEB-INF/classes"));
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File license = new File(directory, ".license");
            // FileCopyUtils writes the whole string and closes the writer. Any existing license
            // file is overwritten.
            FileCopyUtils.copy(accode, new FileWriter(license));
            try {
                // The context is restarted before the dispatcher. If get() returns null, only that
                // restart is skipped.
                if (GtipContextLoaderListener.get() != null) {
                    GtipContextLoaderListener.get().restart();
                }
                if (GtipFilterDispatcher.get() != null) {
                    GtipFilterDispatcher.get().restart();
                }
            } catch (Exception e) {
                // 启动过程有异常
                AuthBody authBody = AuthBody.get();
                if (authBody != null) {
                    authBody.setErrorMessage(e.getMessage());
                }
            }
        }
        // This line is reached with or without an accode, so a blank submission just shows the
        // page again.
        req.getRequestDispatcher("/index.jsp").forward(req, resp);
    }
}
