/*
 * Fetches a push-message configuration over HTTP GET and reports it through a caller-supplied
 * Listener. The StringCallback parses the response's "data" object into a PushMsg tree built from
 * a DataEntity with view, copy and know sub-entities, then calls Successed. A request error or a
 * JSON parse error calls Failed instead. The callbacks run asynchronously after getpushmsg has
 * returned.
 */
package ren.helloworld.upgrade;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    /**
     *
     * @param listener
     *  Callback interface
     */
    public static void getpushmsg(final Listener listener) {
        String url = "http://app.example/public_api/config/push_message";

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception e) {
                // Request failures reach the caller only as Failed, without the exception.
                listener.Failed();
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data =  jsonObject.getJSONObject("data");
                    // An empty "data" object produces no callback at all: neither Successed nor
                    // Failed is called, so the caller hears nothing.
                    if (!data.toString().equals("{}")) {
                        PushMsg pushMsg = new PushMsg();
                        PushMsg.DataEntity pushData = new PushMsg.DataEntity();
                        // optInt and optString fall back to 0 and the empty string when a key is
                        // missing, so absent scalar fields do not fail the parse.
                        pushData.setId(data.optInt("id"));
                        pushData.setDescribe(data.optString("describe"));

                        PushMsg.DataEntity.ViewEntity viewEntity = new PushMsg.DataEntity.ViewEntity();
                        // getJSONObject throws JSONException if "view" is absent or not an object,
                        // which lands in the catch and calls Failed; the same holds for "copy" and
                        // "know".
                        JSONObject viewjson = data.getJSONObject("view");
                        viewEntity.setCheck(viewjson.optInt("check"));
                        viewEntity.setText(viewjson.optString("text"));
                        viewEntity.setContent(viewjson.optString("content"));
                        pushData.setView(viewEntity);

                        PushMsg.DataEntity.CopyEntity copyEntity = new PushMsg.DataEntity.CopyEntity();
                        JSONObject copyjson = data.getJSONObject("copy");
                        copyEntity.setCheck(copyjson.optInt("check"));
                        copyEntity.setText(copyjson.optString("text"));
                        copyEntity.setContent(copyjson.optString("content"));
                        pushData.setCopy(copyEntity);

                        PushMsg.DataEntity.KnowEntity knowEntity = new PushMsg.DataEntity.KnowEntity();
                        JSONObject knowjson = data.getJSONObject("know");
                        knowEntity.setCheck(knowjson.optInt("check"));
                        knowEntity.setText(knowjson.optString("text"));
                        // Only check and text are read for the know entry; no content is set on
                        // it.
                        pushData.setKnow(knowEntity);

                        pushMsg.setData(pushData);
                        listener.Successed(pushMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.Failed();
                }
            }
        });
    }
    /**
     * Success or fail callback interface
     */
    public interface Listener{
        void Successed(PushMsg pushMsg);
        void Failed();
    }

}
