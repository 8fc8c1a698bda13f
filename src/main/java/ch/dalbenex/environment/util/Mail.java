/*
 * Sends a plain-text message by posting form fields to a fixed mail script, over a connection the
 * caller's IConnectionHandler opens. Success is reported only when the script's first reply line
 * is "sent". sendTextMail builds alternating name/value pairs, and postRequest writes them
 * URL-encoded as UTF-8, using getParams to join them, then returns a reader over the reply. Any
 * exception while sending is logged at info level and turned into a false result instead of being
 * thrown.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.util.Assert;
import ch.dalbenex.util.io.IConnectionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class Mail {

    private static final Charset MESSAGE_ENCODING = Charset.forName("UTF-8");

    private static final String MAIL_SCRIPT_URL = "http://www.vendor.example/scripts/mail_1_3_5.php";

    private static final String SENT = "sent";

    private static final String FROM = "bug@vendor.example";

    private static final String TO = "support@vendor.example";
    
    /**
     * Uses the class's fixed recipient and sender constants.
     */
    public static boolean sendTextMail(IConnectionHandler connectionHandler, String plainTextMessage, String subject) {
        return sendTextMail(connectionHandler, TO, subject, plainTextMessage, FROM);
    }

    public static boolean sendTextMail(IConnectionHandler connectionHandler, String to, String subject,
            String plainTextMessage, String from) {

        try {
            List<String> postData = new ArrayList<>();
            postData.add("recipient");
            postData.add(to);
            postData.add("subject");
            postData.add(subject);
            postData.add("message");
            postData.add(plainTextMessage);
            postData.add("sender");
            postData.add(from);

            // Try-with-resources closes the reply reader whether or not the first line matched.
            try (BufferedReader result = postRequest(connectionHandler, MAIL_SCRIPT_URL,
                    postData.toArray(new String[postData.size()]))) {

                // Only the first line is checked; an empty reply makes readLine return null, which
                // does not equal SENT, so the result is false.
                if (SENT.equals(result.readLine())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Assert.logInfo("Exception occured while sending message: " + e.toString());
        }

        return false;

    }

    public static BufferedReader postRequest(IConnectionHandler connectionHandler, final String address,
            String... params) throws IOException {
        URL url = new URL(address);
        URLConnection connection = connectionHandler.connectToUrl(url);
        // Output must be enabled before getOutputStream is called, or URLConnection will not hand
        // out an output stream.
        connection.setDoOutput(true);
        // Closing the writer here finishes the request body before getInputStream asks for the
        // reply.
        try (OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), MESSAGE_ENCODING)) {
            wr.append(getParams(params));
        }
        return new BufferedReader(new InputStreamReader(connection.getInputStream(), MESSAGE_ENCODING));
    }

    private static String getParams(String... params) throws UnsupportedEncodingException {
        // Params are name/value pairs at even and odd indexes; only values are URL-encoded and
        // names are appended as given. For ("subject", "a b", "sender", "x") the body becomes
        // "subject=a+b&sender=x", with "&" only between pairs.
        Assert.assertTrue("even number or args expected: " + params.length, params.length % 2 == 0);
        StringBuilder formattedParams = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            formattedParams.append(params[i]).append("=").append(URLEncoder.encode(params[i + 1], "UTF-8"));
            if (i < params.length - 2) {
                formattedParams.append("&");
            }
        }
        return formattedParams.toString();
    }

}
