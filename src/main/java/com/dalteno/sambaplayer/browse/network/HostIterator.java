/*
 * Yields the addresses of a range, excluding both bounds and the local host. It first returns the
 * addresses next to each bound, then works outwards from the local host, alternating up and down.
 * For minHost 10, maxHost 20 and localHost 15 it gives 19, 11, 16, 14, 17, 13, 18, 12, then "".
 * maskBits is not stored.
 */
package com.dalteno.sambaplayer.browse.network;

public class HostIterator {

    int minHost;
    int maxHost;
    int localHost;
    boolean lowVisited, highVisited;
    int lowCursor, highCursor;

    // Alternates between the high and the low side, starting with the high one.
    int turn = 0;

    public HostIterator (int localHost, int maskBits, int minHost, int maxHost) {
        this.localHost = localHost;
        this.minHost = minHost;
        this.maxHost = maxHost;
        this.lowCursor = localHost;
        this.highCursor = localHost;
    }

    int getHostCount() {
        return maxHost - minHost - 1;
    }

    String nextHost() {
        if (turn == 0) {
            turn = 1;
            String s = nextHigh();
            // When one side is used up the other is tried, so the sequence ends only when both
            // sides return "".
            if (s.equals("")) return nextLow(); else return s;
        }
        turn = 0;
        String s = nextLow();
        if (s.equals("")) return nextHigh(); else return s;
    }

    String nextLow() {
        if (!lowVisited) {
            lowVisited = true;
            if (minHost + 1 != localHost) {
                return SubnetInfo.intToIp(minHost + 1);
            }
        }
        if (lowCursor - 1 > minHost + 1) {
            lowCursor--;
            return SubnetInfo.intToIp(lowCursor);
        }
        return "";
    }

    String nextHigh() {
        if (!highVisited) {
            highVisited = true;
            if (maxHost - 1 != localHost) {
                return SubnetInfo.intToIp(maxHost - 1);
            }
        }
        if (highCursor + 1 < maxHost - 1) {
            highCursor++;
            return SubnetInfo.intToIp(highCursor);
        }
        return "";
    }

}
