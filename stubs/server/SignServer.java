// Stand-in for the game server's signing service (SelectPhoto.SIGNURL, on this machine): GET ?type=del&fileid=ID
// answers {"sign": ...}, the sign the cloud (the upload SDK stand-in) accepts for deleting that file.
package server;

import com.taldatec.t3.SelectPhoto;
import com.tencent.upload.UploadManager;

import java.util.Map;

import org.json.JSONObject;

public class SignServer extends LoopbackServer {

    /** The port SelectPhoto.SIGNURL names. */
    public static final int PORT = 18032;

    @Override
    protected Object answer(String path, Map<String, String> params) throws Exception {
        String fileId = params.get("fileid");
        boolean ok = "del".equals(params.get("type")) && fileId != null && !fileId.isEmpty();
        return new JSONObject().put("sign", ok ? UploadManager.signFor(SelectPhoto.BUCKET, fileId) : "").toString();
    }
}
