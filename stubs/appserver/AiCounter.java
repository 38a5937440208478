package appserver;

import appserver.AppServer.Call;
import appserver.AppServer.Reply;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the AI counting service (core.AiRecognizer's server), whose trained detector can't
 * be had. A service token, then the recognition of one picture: each bright patch on a darker
 * ground (the cut ends of a bundle of bars or sticks, lit from the front) is one detection of the
 * kind asked for, "steel" for GANGJIN and "stick" for QIANZI, with its box [top, left, bottom,
 * right] in the picture's pixels and as score the share of its box that it fills (a disc 0.79, a
 * thin slanted line far less). The token and the picture come without the app token.
 */
public class AiCounter implements AppServer.Module {
    /** Code of an unknown or expired service token. */
    public static final int TOKEN_INVALID = 4010;
    public static final long TOKEN_LIFETIME_SECONDS = 3600;
    /** A patch is brighter than the midpoint of the picture's darkest and brightest luminance. */
    private static final int MIN_CONTRAST = 64;
    /** Patches smaller than this share of the picture are noise. */
    private static final int MIN_AREA_DIVISOR = 20000;

    private final Map<String, Long> tokens = new HashMap<>();

    @Override
    public void register(AppServer server) {
        server.post("/api/v6/ai/token", false, call -> {
            material(call);
            String token = "ai-" + UUID.randomUUID();
            tokens.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("token", token);
            answer.put("expires_in", TOKEN_LIFETIME_SECONDS);
            return answer;
        });
        server.post("/api/v6/ai/recognize", false, call -> {
            Long expiry = tokens.get(call.header("X-Auth-Token"));
            if (expiry == null || expiry < System.currentTimeMillis()) {
                throw new Reply(TOKEN_INVALID, "AI token invalid");
            }
            return detect(picture(call), material(call));
        });
    }

    private static String material(Call call) throws Reply {
        switch (call.required("type")) {
            case "GANGJIN":
                return "steel";
            case "QIANZI":
                return "stick";
            default:
                throw new Reply(AppServer.BAD_REQUEST, "Unknown type " + call.param("type"));
        }
    }

    private static BufferedImage picture(Call call) throws Reply {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(call.required("image"))));
            if (image != null) {
                return image;
            }
        } catch (IOException | IllegalArgumentException e) {
            // answered below
        }
        throw new Reply(AppServer.BAD_REQUEST, "Not a picture");
    }

    /** The bright patches (4-connected) as the detections' three lists. */
    private static Map<String, Object> detect(BufferedImage image, String material) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] luminance = new int[width * height];
        int darkest = 255;
        int brightest = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                int value = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                luminance[y * width + x] = value;
                darkest = Math.min(darkest, value);
                brightest = Math.max(brightest, value);
            }
        }
        List<int[]> boxes = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        List<String> classes = new ArrayList<>();
        if (brightest - darkest >= MIN_CONTRAST) {
            int threshold = (darkest + brightest) / 2;
            int minArea = Math.max(4, width * height / MIN_AREA_DIVISOR);
            boolean[] seen = new boolean[width * height];
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            for (int start = 0; start < seen.length; start++) {
                if (seen[start] || luminance[start] <= threshold) {
                    continue;
                }
                int top = height, left = width, bottom = 0, right = 0, area = 0;
                seen[start] = true;
                queue.add(start);
                while (!queue.isEmpty()) {
                    int at = queue.poll();
                    int x = at % width;
                    int y = at / width;
                    area++;
                    top = Math.min(top, y);
                    left = Math.min(left, x);
                    bottom = Math.max(bottom, y + 1);
                    right = Math.max(right, x + 1);
                    int[] neighbours = {x > 0 ? at - 1 : -1, x < width - 1 ? at + 1 : -1, at - width, at + width};
                    for (int next : neighbours) {
                        if (next >= 0 && next < seen.length && !seen[next] && luminance[next] > threshold) {
                            seen[next] = true;
                            queue.add(next);
                        }
                    }
                }
                if (area >= minArea) {
                    boxes.add(new int[]{top, left, bottom, right});
                    scores.add(Math.round(1000.0 * area / ((bottom - top) * (right - left))) / 1000.0);
                    classes.add(material);
                }
            }
        }
        Map<String, Object> detections = new LinkedHashMap<>();
        detections.put("detection_boxes", boxes);
        detections.put("detection_scores", scores);
        detections.put("detection_classes", classes);
        return detections;
    }
}
