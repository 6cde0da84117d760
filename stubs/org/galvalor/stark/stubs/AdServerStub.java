/*
 * Call start, which binds the server to a free loopback port and starts it, before reading any URL
 * getter, since the port is known only after binding; call stop when done. Handlers run on a
 * thread of the server, not the caller's, and the lists they fill are synchronized. The strategy
 * and offers files are read again on every request, so editing them between requests changes the
 * next reply. HttpServer sends each path to its longest matching context, so /offer/impression
 * never reaches the /offer handler.
 */
package org.galvalor.stark.stubs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.galvalor.stark.core.offer.model.OfferCheckReader;
import org.galvalor.stark.core.offer.model.OfferIdEncoder;
import org.galvalor.stark.core.offer.model.OfferUploadListEncoder;
import org.galvalor.stark.core.offer.model.OfferUploadReader;

/**
 * Stand-in for the ad servers, not the real service: one HTTP server on 127.0.0.1 (any free port)
 * that serves the strategy file (/strategy) and the offers file (/offer) given at its start, counts
 * offer impressions (/offer/impression), and answers the offer collect check and upload
 * (/collect/check, /collect/upload) in flatbuffers. Check reports as failed every id uploaded
 * before. It also answers tracker URLs (/track/..., an error status where the path holds "fail")
 * and serves a small PNG for any /img/... URL. What it receives is kept in the public lists below.
 */
public class AdServerStub {

    /** Request bodies, in arrival order. */
    public final List<String> offerRequests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> impressions = Collections.synchronizedList(new ArrayList<String>());
    /** Offer ids received by check and by upload. */
    public final List<String> checkedIds = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> uploadedIds = Collections.synchronizedList(new ArrayList<String>());
    /** Tracker URL paths with their query, in arrival order, failed ones included. */
    public final List<String> trackedUrls = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    private AdServerStub(final File strategyJson, final File offersJson) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/strategy", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "application/json", Files.readAllBytes(strategyJson.toPath()));
            }
        });
        server.createContext("/offer", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                offerRequests.add(new String(body(exchange), StandardCharsets.UTF_8));
                reply(exchange, "application/json", Files.readAllBytes(offersJson.toPath()));
            }
        });
        server.createContext("/offer/impression", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                impressions.add(new String(body(exchange), StandardCharsets.UTF_8));
                reply(exchange, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/collect/check", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                OfferIdEncoder request = OfferIdEncoder.getRoot(ByteBuffer.wrap(body(exchange)));
                FlatBufferBuilder builder = new FlatBufferBuilder();
                List<Integer> failed = new ArrayList<>();
                for (int i = 0; i < request.idsLength(); i++) {
                    String id = request.ids(i);
                    checkedIds.add(id);
                    if (uploadedIds.contains(id)) {
                        failed.add(builder.createString(id));
                    }
                }
                int[] failedOffsets = new int[failed.size()];
                for (int i = 0; i < failedOffsets.length; i++) {
                    failedOffsets[i] = failed.get(i);
                }
                int vector = OfferCheckReader.createFailedIdsVector(builder, failedOffsets);
                builder.finish(OfferCheckReader.createResponse(builder, 0, builder.createString("ok"),
                        builder.createString(""), vector));
                reply(exchange, "application/octet-stream", builder.sizedByteArray());
            }
        });
        server.createContext("/collect/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                OfferUploadListEncoder request = OfferUploadListEncoder.getRoot(ByteBuffer.wrap(body(exchange)));
                for (int i = 0; i < request.itemsLength(); i++) {
                    uploadedIds.add(request.items(i).offerId());
                }
                FlatBufferBuilder builder = new FlatBufferBuilder();
                builder.finish(OfferUploadReader.createResponse(builder, 0, builder.createString("ok"),
                        builder.createString("")));
                reply(exchange, "application/octet-stream", builder.sizedByteArray());
            }
        });
        server.createContext("/track", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String url = exchange.getRequestURI().toString();
                trackedUrls.add(url);
                if (url.contains("fail")) {
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                } else {
                    reply(exchange, "text/plain", new byte[0]);
                }
            }
        });
        server.createContext("/img", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 8; x++) {
                    for (int y = 0; y < 8; y++) {
                        image.setRGB(x, y, 0x1E88E5);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                reply(exchange, "image/png", png.toByteArray());
            }
        });
    }

    public static AdServerStub start(File strategyJson, File offersJson) throws IOException {
        AdServerStub stub = new AdServerStub(strategyJson, offersJson);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getStrategyUrl() {
        return baseUrl() + "/strategy";
    }

    public String getOfferUrl() {
        return baseUrl() + "/offer";
    }

    /** Ends in "/": the SDK appends "check" and "upload". */
    public String getOfferCollectUrl() {
        return baseUrl() + "/collect/";
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void reply(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
