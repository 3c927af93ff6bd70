// Stand-in for WeChat Pay's unified-order server, on loopback: it answers an order with a prepay_id
// made from its out_trade_no, or FAIL without one or a positive total_fee. It marks nothing paid.
package wxpay;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnifiedOrderServer {

    public static String start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> order = new HashMap<>();
            Matcher m = Pattern.compile("<(\\w+)><!\\[CDATA\\[(.*?)]]>").matcher(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            while (m.find()) {
                order.put(m.group(1), m.group(2));
            }
            String tradeNo = order.getOrDefault("out_trade_no", "");
            // Never checks the sign field, unlike WeChat Pay's real service, which rejects an
            // order whose sign does not match.
            boolean ok = !tradeNo.isEmpty() && order.getOrDefault("total_fee", "").matches("[1-9][0-9]*");
            byte[] answer = (ok ? "<xml><return_code><![CDATA[SUCCESS]]></return_code><prepay_id><![CDATA[wx" + tradeNo + "]]></prepay_id></xml>"
                    : "<xml><return_code><![CDATA[FAIL]]></return_code></xml>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }
}
