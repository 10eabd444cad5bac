// Stand-in for the app's outside servers (config, ads config, sound mirrors, stats): a small HTTP file server on
// 127.0.0.1. GET or HEAD /<path> serves root/<path>; GET /stat?... answers "OK" and keeps the query string in
// statQueries. One thread per connection, and the connection closes after each reply.
package com.drabetia.phrasebook.stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileServer {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /** Query strings of the /stat requests received, oldest first. */
    public final List<String> statQueries = new CopyOnWriteArrayList<>();

    private final File root;
    private final int port;
    private volatile ServerSocket serverSocket;

    public FileServer(File root, int port) {
        this.root = root;
        this.port = port;
    }

    public void start() throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        serverSocket = server;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }, "FileServer-connection");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "FileServer-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        ServerSocket server = serverSocket;
        serverSocket = null;
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void handle(Socket socket) {
        try {
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), LATIN1));
            String requestLine = in.readLine();
            // Skip the headers; requests carry no body.
            String header;
            while ((header = in.readLine()) != null && header.length() > 0) {
            }
            OutputStream out = socket.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2) {
                sendText(out, 400, "Bad Request", false);
            } else if (!parts[0].equals("GET") && !parts[0].equals("HEAD")) {
                sendText(out, 501, "Not Implemented", false);
            } else {
                serve(out, parts[1], parts[0].equals("HEAD"));
            }
            out.flush();
            socket.shutdownOutput();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    private void serve(OutputStream out, String target, boolean head) throws IOException {
        String path;
        String query;
        try {
            URI uri = new URI(target);
            path = uri.getPath();
            query = uri.getRawQuery();
        } catch (Exception e) {
            sendText(out, 400, "Bad Request", head);
            return;
        }
        if (path == null || !path.startsWith("/")) {
            sendText(out, 400, "Bad Request", head);
            return;
        }
        if (path.equals("/stat")) {
            statQueries.add(query == null ? "" : query);
            sendText(out, 200, "OK", head);
            return;
        }
        File file = new File(root, path.substring(1));
        if (path.contains("..") || !file.isFile()) {
            sendText(out, 404, "Not Found", head);
            return;
        }
        writeHead(out, 200, "OK", contentType(file.getName()), file.length());
        if (!head) {
            InputStream fileIn = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = fileIn.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                fileIn.close();
            }
        }
    }

    private static void sendText(OutputStream out, int code, String text, boolean head) throws IOException {
        byte[] body = text.getBytes(LATIN1);
        writeHead(out, code, text, "text/plain; charset=utf-8", body.length);
        if (!head) {
            out.write(body);
        }
    }

    private static void writeHead(OutputStream out, int code, String reason, String type, long length) throws IOException {
        String head = "HTTP/1.0 " + code + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + "Connection: close\r\n"
                + "\r\n";
        out.write(head.getBytes(LATIN1));
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    /** Serves stubs/www (relative to the working folder) on port 18080 until killed. */
    public static void main(String[] args) throws Exception {
        File root = new File("stubs/www");
        new FileServer(root, 18080).start();
        System.out.println("Serving " + root.getAbsolutePath() + " on http://127.0.0.1:18080/");
        Thread.currentThread().join();
    }
}
