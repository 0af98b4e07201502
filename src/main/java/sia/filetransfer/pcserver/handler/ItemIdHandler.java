package sia.filetransfer.pcserver.handler;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import sia.filetransfer.pcserver.http.IndexCache;
import sia.filetransfer.pcserver.http.RequestUtils;

/**
 * /doprogress: answers the index IndexCache holds for the posted itemid (-1 when none).
 */
public final class ItemIdHandler implements HttpRequestHandler {

    @Override
    public final void handle(HttpRequest request, HttpResponse response,
                             HttpContext httpContext) throws IOException {
        if (!RequestUtils.isPost(request)) {
            response.setStatusCode(403);
            return;
        }
        final Map<String, String> params = RequestUtils.parsePostParams(request);
        response.setStatusCode(200);
        response.setEntity(new StringEntity(String.valueOf(IndexCache.getIndex(params.get("itemid")))));
    }
}
