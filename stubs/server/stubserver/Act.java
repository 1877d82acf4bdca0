package stubserver;

import java.util.Map;

/** Answers one act with the JSON object the app reads. */
public interface Act {
    Map<String, Object> handle(Req r);
}
