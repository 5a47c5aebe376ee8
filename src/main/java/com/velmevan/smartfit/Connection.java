/*
 * Sends form-encoded POST requests to one endpoint for login and password recovery and turns each
 * reply into a string code. Each call reads the whole response body into one string, with line
 * breaks dropped. login passes four known server error texts through unchanged. Otherwise it
 * returns "0" after storing four decrypted licence fields in Utilidades.licencia, "1" for an empty
 * body, "2" for a status other than OK and "3" for any exception. recuperarContraseña returns the
 * body on OK, "0" otherwise and "1" on exceptions, so the same digit means different things in the
 * two methods.
 */
package com.velmevan.smartfit;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class Connection {
    public static  Charset utf8 = Charset.forName("UTF-8");
    public static  Context contexto;
    public Connection() {
    }

    // The licence server: the system property "smartfit.server" points it elsewhere (the stand-in of stubs/)
    static String servidor() {
        // Falls back to the built-in endpoint when the property is unset.
        return System.getProperty("smartfit.server", "https://appserver.example/webservice/api.php");
    }

    public static String login(String email, String passwd, String iMei) {
        HttpURLConnection cursor = null;

        // Email and password go through Utilidades.encriptaBase64, while the device identifier is
        // appended as is.
        String envio = "funcion=login" + "&email=" + Utilidades.encriptaBase64(email) + "&password=" + Utilidades.encriptaBase64(passwd) + "&mac=" + iMei;

        try {
            URL url = new URL(servidor());
            cursor = (HttpURLConnection) url.openConnection();
            cursor.setRequestMethod("POST");
            cursor.setDoInput(true);
            cursor.setDoOutput(true);
            // An empty Accept-Encoding asks for an uncompressed body, and "close" stops the
            // connection being reused.
            cursor.setRequestProperty("Accept-Encoding", "");
            cursor.setRequestProperty("Connection", "close");
            // The declared length must equal the bytes written next; both use getBytes() with the
            // same default charset, so they match.
            cursor.setFixedLengthStreamingMode(envio.getBytes().length);

            OutputStream os = cursor.getOutputStream();
            os.write(envio.getBytes());

            // Reading the status completes the request, so anything written after this point would
            // not be sent.
            if (cursor.getResponseCode() == HttpURLConnection.HTTP_OK) {//resultado ok
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(cursor.getInputStream()));

                String line;
                // readLine strips line endings, so a multi-line reply is joined without separators
                // before it is compared or parsed.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                String recibo = sb.toString();

                // Exact, case-sensitive matches; any other non-empty body is parsed as JSON.
                if (recibo.equals("clave incorrecta")) {
                    return recibo;
                }else if (recibo.equals("dispositivo incorrecto")) {
                    return recibo;
                }else if (recibo.equals("email incorrecto")) {
                    return recibo;
                }else if (recibo.equals("subscripción finalizada")) {
                    return recibo;
                }else if (!recibo.equalsIgnoreCase("")) {
                    // Malformed JSON, or a missing key (opt returns null, so toString throws),
                    // ends up in the catch and returns "3", possibly after some licence fields
                    // have been set.
                    JSONObject json = new JSONObject(recibo);
                    Utilidades.licencia.setId(Utilidades.decrypt(json.opt("id").toString()));
                    Utilidades.licencia.setFecha_ini(Utilidades.decrypt(json.opt("fecha_ini").toString()));
                    Utilidades.licencia.setFecha_fin(Utilidades.decrypt(json.opt("fecha_fin").toString()));
                    Utilidades.licencia.setDias_restantes(Utilidades.decrypt(json.opt("dias_restantes").toString()));
                    cursor.disconnect();
                    return "0";
                } else {
                    cursor.disconnect();
                    return "1";  // trama vacía
                }

            } else {
                cursor.disconnect();
                return "2"; //problema con la conexión al servidor
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return "3";  //excepción en la petición al servidor
        } finally {
            if (cursor != null) {
                cursor.disconnect();
            }
        }
    }

    /**
     * The email is escaped with Uri.encode here, unlike in login; with no finally block, each
     * branch disconnects itself.
     */
    public static String recuperarContraseña(String email) {
        HttpURLConnection cursor = null;
        String envio = "funcion=recuperarclave" + "&email=" + Uri.encode(email);

        try {
            URL url = new URL(servidor());
            cursor = (HttpURLConnection) url.openConnection();
            cursor.setRequestMethod("POST");
            cursor.setDoInput(true);
            cursor.setDoOutput(true);
            cursor.setRequestProperty("Accept-Encoding", "");
            cursor.setRequestProperty("Connection", "close");
            cursor.setFixedLengthStreamingMode(envio.getBytes().length);

            OutputStream os = cursor.getOutputStream();
            os.write(envio.getBytes());

            if (cursor.getResponseCode() == HttpURLConnection.HTTP_OK) {//resultado ok
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(cursor.getInputStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                String recibo = sb.toString();
                // Logs the body with the status code appended.
                Log.d("recuperar", recibo + cursor.getResponseCode());
                cursor.disconnect();
                return recibo;
            } else {
                cursor.disconnect();
                return "0"; //problema con la conexión al servidor
            }
        } catch (Exception exception) {
            Log.d("testcontraseña", exception.toString());
            if (cursor != null) {
                cursor.disconnect();
            }
            return "1";  //excepción en la petición al servidor
        }
    }

}
