package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the song server, which can't be had here. It listens on the host and port of the
 * app's BASE_URL (the host name reaches this machine through the hosts file stubs/hosts) and
 * answers the sync with the songs of its data file, read anew on every request: those updated
 * after the lastUpdatedOn form field, all when it is empty. It serves the audio files from its
 * audio folder.
 */
public class SongServer {

    private final Path dataFile;
    private final Path audioDir;
    private final HttpServer server;

    public SongServer(String baseUrl, Path dataFile, Path audioDir) throws IOException {
        this.dataFile = dataFile;
        this.audioDir = audioDir;
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()), 0);
        server.createContext("/api/songs/syncBtkmSongs", this::sync);
        server.createContext("/audio/", this::audio);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void sync(HttpExchange exchange) throws IOException {
        String lastUpdatedOn = "";
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].equals("lastUpdatedOn")) {
                lastUpdatedOn = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            }
        }
        JsonObject response = new JsonObject();
        try {
            JsonArray songs = new Gson().fromJson(Files.readString(dataFile), JsonArray.class);
            JsonArray result = new JsonArray();
            String newest = lastUpdatedOn;
            for (JsonElement song : songs) {
                String updatedOn = song.getAsJsonObject().get("updatedOn").getAsString();
                if (updatedOn.compareTo(lastUpdatedOn) > 0) {
                    result.add(song);
                }
                if (updatedOn.compareTo(newest) > 0) {
                    newest = updatedOn;
                }
            }
            response.addProperty("successCode", 100);
            response.addProperty("message", result.size() + " songs updated");
            response.addProperty("datetime", newest);
            response.add("result", result);
        } catch (IOException | RuntimeException e) {
            response.addProperty("successCode", 101);
            response.addProperty("message", "The songs data can't be read: " + e.getMessage());
        }
        send(exchange, 200, new Gson().toJson(response).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private void audio(HttpExchange exchange) throws IOException {
        Path file = audioDir.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file), "audio/wav");
        } else {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
