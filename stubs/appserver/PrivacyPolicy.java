package appserver;

import appserver.AppServer.Call;
import appserver.AppServer.Reply;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The privacy-policy service (stand-in, see AppServer): the app sends the policy version it has
 * and hears whether a newer one is out, which it then downloads as a zip holding the policy page.
 * The check answers in the policy service's own form {"data":{"needUpdate":..,"download_url":..,
 * "version_code":..}}, not in the envelope.
 */
public class PrivacyPolicy implements AppServer.Module {
    /** The policy in force; the app ships version 2. */
    public int version = 2;

    @Override
    public void register(AppServer server) {
        server.post("/v2/privacy-policy/check_version", false, this::checkVersion);
        server.get("/v2/privacy-policy/download", false, this::download);
    }

    private Object checkVersion(Call call) throws Reply {
        call.required("app_id");
        int have = call.intParam("version_code", -1);
        if (have < 0) {
            throw new Reply(AppServer.BAD_REQUEST, "Missing version_code");
        }
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("needUpdate", have < version);
        update.put("download_url", "http://" + call.header("Host") + "/v2/privacy-policy/download?version=" + version);
        update.put("version_code", version);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", update);
        return new AppServer.Raw("application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object download(Call call) throws Reply {
        int wanted = call.intParam("version", version);
        if (wanted != version) {
            throw new Reply(AppServer.BAD_REQUEST, "No such policy version");
        }
        String page = new AppServer.Page("Privacy policy", "Version " + version + " of the privacy policy.").html;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("privacy_policy.html"));
            zip.write(page.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new AppServer.Raw("application/zip", bytes.toByteArray());
    }
}
