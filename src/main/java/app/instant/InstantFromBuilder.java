/*
 * Collects key-value pairs for the from value in a HashMap and turns them into a JSON object
 * string on build. set, setScene and setTraceId all write into the shared params map. The scene
 * and trace id are stored under fixed short keys. Each setter returns this so calls can chain
 * before build.
 */
package app.instant;

import app.router.RouterLog;

import com.oplus.instant.router.Instant;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantFromBuilder extends Instant.FromBuilder {
    //from构建器实现类
    //from的构建式Map，最后会经过Json转成from字段的值
    public Map params = new HashMap();

    /**
     * 构建from的值
     *
     * @return from的值
     */

    @Override
    public String build() {
        //构建Json
        JSONObject fromJson = new JSONObject();
        // A JSONException ends the loop early but is only logged, so the JSON holding the entries
        // added before the failure is still returned.
        try {
            //循环遍历构建Json
            for (String key : (Set<String>) params.keySet()) {
                fromJson.put(key, params.get(key));
            }
        } catch (JSONException e) {
            RouterLog.logError("FromBuilderImpl", e);
        }
        //输出from的Json值
        return fromJson.toString();
    }

    /**
     * 构建from的key-value
     *
     * @param key   可以是instant提供的key:m=,t=
     * @param value 可以是instant提供的value,也可以是APP自定义key-value
     */

    @Override
    public Instant.FromBuilder set(String key, String value) {
        // A repeated key replaces the earlier value, including values stored by setScene or
        // setTraceId.
        params.put(key, value);
        return this;
    }

    /**
     * 构建from的场景key-value
     *
     * @param scene 场景id
     */

    @Override
    public Instant.FromBuilder setScene(String scene) {
        params.put("m", scene);
        return this;
    }

    /**
     * 关联Trace
     *
     * @param traceId Trace的id
     */

    @Override
    public Instant.FromBuilder setTraceId(String traceId) {
        params.put("t", traceId);
        return this;
    }
}
