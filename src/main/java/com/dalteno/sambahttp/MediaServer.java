/*
 * Runs a loopback-only HTTP listener on a free port that serves one fixed track to every client.
 * start binds the socket and spawns a thread that accepts connections and hands each one to a
 * MediaFileSession on SessionThreadPool. It returns the port once that thread is running. stop
 * closes the listening socket, which ends the accept loop, then closes every accepted client
 * socket.
 */
package com.dalteno.sambahttp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.playlist.SmbTrack;
import timber.log.Timber;

public class MediaServer {
    int port;
    private SmbTrack fileEntry;
    /**
     * Every accepted client socket, kept so stop can close connections still in progress.
     */
    List<Socket> sessions = new ArrayList<>();

    private ServerSocket serverSocket;
    private Thread listenerThread;

    public MediaServer(SmbTrack fileEntry) {
        this.fileEntry = fileEntry;

        Timber.i("Total threads in process: %d", Thread.activeCount());
    }

    /**
     * Returns the bound port, or 0 if the socket could not be created or bound.
     */
    public int start() {
        port = 0;
        try {
            serverSocket = new ServerSocket();
            // Port 0 lets the system pick a free port, which is read back below.
            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        } catch (IOException e) {
            Timber.e(e);
            return port;
        }

        port = serverSocket.getLocalPort();

        // Released on the listener thread's first pass, so start does not return before the thread
        // is running; later countDown calls have no effect.
        final CountDownLatch latch = new CountDownLatch(1);

        listenerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    Timber.i("3Cats listening on " + port + "... ");
                    latch.countDown();
                    try {
                        Socket clientSocket = serverSocket.accept();
                        sessions.add(clientSocket);
                        SessionThreadPool.INSTANCE.submit(new MediaFileSession(fileEntry, clientSocket));
                    } catch (SocketException e) {
                        Timber.w("SocketException: %s", e.getMessage());
                    } catch (IOException e) {
                        Timber.e(e);
                    }
                } while (serverSocket != null && !serverSocket.isClosed());
            }
        });
        listenerThread.start();

        try {
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e);
        }

        return port;
    }

    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Timber.e(e);
            }
        }

        try {
            Timber.d("3Cats Stop listening on: %d and closing %d sessions...",
                    port, sessions.size());
            // Waits at most one second for the listener thread to leave its loop.
            listenerThread.join(1000);

            for (Socket socket : sessions) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Timber.d("IOException closing session socket: %s", e.getMessage());
                }
            }
            Timber.d("3Cats Stop listening on: %d and closing %d sessions done.",
                    port, sessions.size());
        } catch (InterruptedException e) {
            Timber.e(e);
        }

        serverSocket = null;
        port = 0;
    }

}
