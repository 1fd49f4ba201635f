/*
 * Serves one file from an SMB share to one local HTTP client connection, for whole-file GET
 * requests and for single byte-range requests. run opens the remote file and the socket streams.
 * process then reads the request headers, reads the remote length and resolves the range.
 * sendResponse writes the headers, and the body only for 200 or 206. The status field carries the
 * outcome between these steps and decides which headers are written and whether a body follows.
 * Every resource is closed in run's finally block, whether or not the request succeeded.
 */
package com.dalteno.sambahttp;

import android.annotation.SuppressLint;

import com.dalteno.sambaplayer.browse.network.SmbFileFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.SmbException;
import jcifs.smb.SmbRandomAccessFile;
import app.playlist.SmbTrack;
import timber.log.Timber;

@SuppressLint("BinaryOperationInTimber")
public class MediaFileSession implements Runnable {

    /**
     * Response statuses used by the session; code and description form the HTTP status line, for
     * example PARTIAL gives "HTTP/1.1 206 Partial Content".
     */
    public enum Status {
        OK(200, "OK"), PARTIAL(206, "Partial Content"), BAD(400, "Bad Request"), ERROR(500,
                "Internal Server Error");

        public int code;
        public String description;

        Status(int code, String description) {
            this.code = code;
            this.description = description;
        }
    }

    /**
     * Matches a whole Range header line holding one range, with an optional space after the colon
     * and after the equals sign; either bound may be empty. A list of several ranges or a
     * different casing does not match.
     */
    static final Pattern rangePattern = Pattern.compile("Range: ?bytes= ?([0-9]*)(-)([0-9]*)");

    /**
     * Each new session takes the next counter value, so the first session logs as "[S0001] ".
     */
    @SuppressLint("DefaultLocale")
    public String logPrefix = String.format("[S%04d] ", ++sessionCounter);

    public static int sessionCounter = 0;
    private boolean verbose = false;

    BufferedReader reader;
    OutputStream output;

    SmbTrack fileEntry;
    Socket socket;
    SmbRandomAccessFile remoteFile;

    String contentType;

    /**
     * Starts as OK and becomes PARTIAL on a Range header, BAD on a non-GET request or an invalid
     * range, or ERROR when the remote length can't be read.
     */
    Status status = Status.OK;
    /**
     * Inclusive byte positions; after process they satisfy 0 <= rangeStart <= rangeEnd <
     * fileLength whenever status is OK or PARTIAL.
     */
    long rangeStart, rangeEnd, fileLength;

    public MediaFileSession(SmbTrack fileEntry, Socket sessionSocket) {
        this.fileEntry = fileEntry;
        this.socket = sessionSocket;
    }

    /**
     * Returns {start, end} with -1 for a missing bound, or null when the line is not a Range
     * header or both bounds are empty. For example "Range: bytes=100-199" gives {100, 199},
     * "Range: bytes=-500" gives {-1, 500} and "Range: bytes=-" gives null.
     */
    static long[] parseRange(String line) {
        Matcher m = rangePattern.matcher(line);
        if(m.matches()) {
            long[] rangeVals = { -1, -1 };
            if (m.group(1).length() != 0) {
                rangeVals[0] = Long.parseLong(m.group(1));
            }
            if (m.group(3).length() != 0) {
                rangeVals[1] = Long.parseLong(m.group(3));
            }
            if (rangeVals[0] != -1 || rangeVals[1] != -1) {
                return rangeVals;
            }
        }
        return null;
    }

    /**
     * Closes each resource in its own try, so one failed close does not leave the rest open; the
     * null checks cover an openResources call that failed partway.
     */
    private void closeAll() {
        if(reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                Timber.e("input.close() error: " + e.getMessage());
            }
        }
        if(output != null) {
            try {
                output.close();
            } catch (IOException e) {
                Timber.e("output.close() error: " + e.getMessage());
            }
        }
        if(remoteFile != null) {
            try {
                remoteFile.close();
            } catch (SmbException e) {
                Timber.e("sraFile.close() error: " + e.getMessage());
            }
        }
        if(socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Timber.e("sessionSocket.close() error: " + e.getMessage());
            }
        }
    }

    private void sendResponse() {
        sendHeaders();

        // Error statuses get headers only, with no Content-Type and no body.
        if (status == Status.OK || status == Status.PARTIAL) {
            sendBody();
        }
    }

    private void sendBody() {
        // Send body:
        byte[] buf = new byte[16384];
        // The range is inclusive, so bytes 100 to 199 give 100 bytes to send.
        long remainingLength = rangeEnd - rangeStart + 1;
        Timber.d(logPrefix + "Sending body, Content-Length: " + remainingLength + " bytes");
        try {
            remoteFile.seek(rangeStart);

            while (remainingLength > 0) {
                // Reads at most one buffer and never past the end of the requested range.
                int maxRead = (int) Math.min(remainingLength, 16384);
                int bytesRead = remoteFile.read(buf, 0, maxRead);
                // End of file ends the loop even if bytes remain.
                if (bytesRead < 0) {
                    break;
                }
                // A zero-byte read sends nothing and the loop tries again.
                if (bytesRead > 0) {
                    output.write(buf, 0, bytesRead);
                    remainingLength -= bytesRead;
                }
                Timber.v(logPrefix + " -> Sent: " + bytesRead + " bytes Remaining: " + remainingLength);
            }
            output.flush();
        } catch (IOException e) {
            Timber.d(logPrefix + e.getMessage());
        }
    }

    private void sendHeaders() {
        PrintWriter writer = new PrintWriter(output);
        // Each header string carries its own CRLF, so writeLine prints it without adding a line
        // break.
        writeLine(writer, "HTTP/1.1 " + status.code + " " +
                status.description + "\r\n");

        // Formats the current time in GMT with US day and month names, as HTTP Date headers
        // expect.
        SimpleDateFormat df = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        writeLine(writer, "Date: " + df.format(new Date()) + "\r\n");
        writeLine(writer, "Server: 3Cats\r\n");
        writeLine(writer, "Accept-Ranges: bytes\r\n");
        // BAD and ERROR match no case here, leaving only the status line, Date, Server and
        // Accept-Ranges.
        switch (status) {
            case PARTIAL:
                writeLine(writer, "Content-Type: " + contentType + "\r\n");
                writeLine(writer, "Content-Length: " + (rangeEnd - rangeStart + 1) + "\r\n");
                writeLine(writer, "Connection: keep-alive\r\n");
                writeLine(writer, "Content-Range: bytes " + rangeStart + "-" +
                        rangeEnd + "/" + fileLength + "\r\n");
                break;
            case OK:
                writeLine(writer, "Content-Type: " + contentType + "\r\n");
                writeLine(writer, "Content-Length: " + (rangeEnd - rangeStart + 1) + "\r\n");
                writeLine(writer, "Connection: keep-alive\r\n");
                break;
        }
        // The empty line ends the header block; flush pushes it out before sendBody writes raw
        // bytes to the same stream.
        writeLine(writer, "\r\n");
        writer.flush();
    }

    /**
     * Files with no known audio extension are served as generic binary data.
     */
    private void openResources() throws IOException {
        contentType = MimeTypes.mimeTypeFor(fileEntry.getName());
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        remoteFile = new SmbRandomAccessFile(
                SmbFileFactory.INSTANCE.createFromTrack(fileEntry), "r"
        );
        // Must run before readRequest and sendResponse, which use reader and output without null
        // checks.
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        output = socket.getOutputStream();
    }

    /**
     * Reads header lines until an empty line or end of stream. The first line must start with GET;
     * otherwise status becomes BAD and reading stops at once. Later lines are checked for a Range
     * header, and the last matching one wins. Returns false only when reading fails, and then
     * process sends nothing.
     */
    boolean readRequest() {
        try {
            String inputLine = reader.readLine();
            if (verbose) {
                Timber.v(logPrefix + "[<-] " + inputLine);
            }
            int nLine = 0;
            while (inputLine != null && inputLine.length() != 0) {
                if (nLine == 0) {
                    StringTokenizer st = new StringTokenizer(inputLine);
                    String method = st.nextToken();
                    if (!"GET".equals(method)) {
                        this.status = Status.BAD;
                        return true;
                    }
                } else {
                    long[] rangeVals = parseRange(inputLine);
                    if (rangeVals != null) {
                        this.rangeStart = rangeVals[0];
                        this.rangeEnd = rangeVals[1];
                        this.status = Status.PARTIAL;
                    }
                }
                inputLine = reader.readLine();
                if (verbose) {
                    Timber.v(logPrefix + "[<-] " + inputLine);
                }
                nLine++;
            }
        } catch (IOException e) {
            Timber.w(logPrefix + e.getMessage());
            return false;
        }
        return true;
    }

    public void process() {
        if (!readRequest()) {
            return;
        }
        try {
            // An ERROR set here replaces any BAD or PARTIAL that readRequest set.
            fileLength = remoteFile.length();
            if (fileLength <= 0) {
                this.status = Status.ERROR;
            }

        } catch (IOException e) {
            this.status = Status.ERROR;
        }

        switch(status) {
            case PARTIAL:
                // Suffix range: with fileLength 1000, bytes=-300 gives start 700 and end 999.
                if (rangeStart == -1) {
                    rangeStart = fileLength - rangeEnd;
                    rangeEnd = fileLength - 1;
                }
                // Open-ended range: bytes=100- on a 1000-byte file gives end 999.
                if (rangeEnd == -1) {
                    rangeEnd = fileLength - 1;
                }
                // Rejects ranges outside the file; for example bytes=-1200 on 1000 bytes gives
                // start -200, and bytes=900-1500 has an end past 999.
                if (rangeStart < 0 || rangeEnd >= fileLength || rangeEnd < rangeStart) {
                    this.status = Status.BAD;
                }
                break;
            case OK:
                rangeStart = 0;
                rangeEnd = fileLength - 1;
                break;
        }
        sendResponse();
    }

    void writeLine(PrintWriter writer, String line) {
        if(verbose) {
            Timber.v(logPrefix + "[->] " + line);
        }
        writer.print(line);
    }

    /**
     * Any IOException from opening or processing skips the remaining steps, but finally still
     * closes whatever was opened.
     */
    @Override
    public void run() {
        try {
            Timber.i(logPrefix + "Session Connection started!");
            Timber.d(logPrefix + "Socket SendBuffer: %d", socket.getSendBufferSize());
            openResources();
            process();
        } catch (IOException e) {
            Timber.e(logPrefix + e.getMessage());
        } finally {
            Timber.i(logPrefix + "Session Connection finished!");
            closeAll();
        }
    }
}
