/*
 * Sends a SARIF report to a server as a multipart POST, with the server address, project, agent
 * and token all taken from environment variables. A missing project or agent ID skips the upload.
 * Failures are printed to the console and never reach the caller.
 */
package cn.galtebex.gaiasec.engine;

import java.io.File;
import java.io.IOException;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.FileBody;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.entity.mime.StringBody;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.EntityUtils;

public class PlatformUtil {
    public static void uploadSarif(String tool, File sarifFile) throws IOException {
        String server = System.getenv("GAIASEC_SERVER");
        String projectId = System.getenv("GAIASEC_PROJECT_ID");
        String agentId = System.getenv("GAIASEC_AGENT_ID");
        String token = System.getenv("GAIASEC_TOKEN");

        System.getenv("SCAN_PACKAGES");

        // Both IDs are required form fields, so the upload stops early if either is null or empty.
        if (projectId == null || projectId.isEmpty()) {
            System.out.println("Project ID not set, skipping upload");
            return;
        }

        if (agentId == null || agentId.isEmpty()) {
            System.out.println("Agent ID not set, skipping upload");
            return;
        }

        System.out.println("Starting to upload SARIF file to server: " + server);

        // Try-with-resources closes the client, and the inner block closes the response, even when
        // the request fails.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            String uploadUrl = server + (server.endsWith("/") ? "" : "/") + "api/vulnerabilities/report/sarif";
            HttpPost httpPost = new HttpPost(uploadUrl);

            // The bearer header is sent only when a non-empty token is set.
            if (token != null && !token.isEmpty()) {
                httpPost.addHeader("Authorization", "Bearer " + token);
            }

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();

            // The report goes in a part named "file" typed as JSON. The IDs and tool name follow
            // as plain-text parts.
            builder.addPart("file", new FileBody(sarifFile, ContentType.APPLICATION_JSON));

            builder.addPart("projectId", new StringBody(projectId, ContentType.TEXT_PLAIN));
            builder.addPart("agentId", new StringBody(agentId, ContentType.TEXT_PLAIN));
            builder.addPart("tool", new StringBody(tool, ContentType.TEXT_PLAIN));

            httpPost.setEntity(builder.build());

            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                int statusCode = response.getCode();

                // Any 2xx status counts as success.
                if (statusCode >= 200 && statusCode < 300) {
                    System.out.println("SARIF file uploaded successfully");
                } else {
                    System.out.println("Failed to upload SARIF file, status code: " + statusCode);
                    // For other statuses, the response body is printed to help diagnose the
                    // rejection.
                    System.out.println("Response content: " + EntityUtils.toString(response.getEntity()));
                }
            }
        } catch (Exception e) {
            System.out.println("Upload failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
