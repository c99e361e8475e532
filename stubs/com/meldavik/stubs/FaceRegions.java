/*
 * Stand-in for the face finding of the vendor's native libraries, shared by their stand-ins: not
 * a face detector. A "face" is a 4-connected region of pixels whose brightness stands apart from
 * the frame's border, at least MIN_SIZE pixels across.
 */
package com.meldavik.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FaceRegions {
    public static final int MIN_SIZE = 4;
    /** How far a pixel's brightness must stand from the border's to belong to a face. */
    private static final int CONTRAST = 40;
    /** Mean neighbour difference at which the texture counts in full. */
    private static final double FULL_TEXTURE = 32;

    /** One region: its bounding rect and the moments of its pixels. */
    public static final class Region {
        public int x, y, w, h;
        public int pixels;
        public int contrast;
        double sumX, sumY, sumXX, sumYY, sumXY;

        public int[] rect() {
            return new int[]{x, y, w, h};
        }

        /** Degrees of the region's long axis from the vertical. */
        public int roll() {
            double cx = sumX / pixels, cy = sumY / pixels;
            double mu20 = sumXX / pixels - cx * cx;
            double mu02 = sumYY / pixels - cy * cy;
            double mu11 = sumXY / pixels - cx * cy;
            return (int) Math.round(Math.toDegrees(0.5 * Math.atan2(2 * mu11, mu02 - mu20)));
        }

        /** Left-right turn: how far the pixels' centre lies from the rect's, -90 to 90. */
        public int yaw() {
            return (int) Math.round(90 * (sumX / pixels - (x + (w - 1) / 2.0)) / (w / 2.0));
        }

        /** Up-down nod, as yaw. */
        public int pitch() {
            return (int) Math.round(90 * (sumY / pixels - (y + (h - 1) / 2.0)) / (h / 2.0));
        }

        /** Whether a point lies inside the region's rect. */
        public boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private FaceRegions() {
    }

    /** Brightness of each pixel of an image of bytesPerPixel 3 (B, G, R) or 1 (grey). */
    public static int[] grey(byte[] image, int w, int h, int bytesPerPixel) {
        int[] grey = new int[w * h];
        for (int i = 0; i < grey.length; i++) {
            if (bytesPerPixel == 1) {
                grey[i] = image[i] & 0xff;
            } else {
                int b = image[i * 3] & 0xff, g = image[i * 3 + 1] & 0xff, r = image[i * 3 + 2] & 0xff;
                grey[i] = luma(b, g, r);
            }
        }
        return grey;
    }

    public static int luma(int b, int g, int r) {
        return (114 * b + 587 * g + 299 * r) / 1000;
    }

    /** The regions of a w x h brightness image, the largest first. */
    public static List<Region> find(int[] grey, int w, int h) {
        List<Region> regions = new ArrayList<>();
        if (w < MIN_SIZE || h < MIN_SIZE) {
            return regions;
        }
        long borderSum = 0;
        for (int x = 0; x < w; x++) {
            borderSum += grey[x] + grey[(h - 1) * w + x];
        }
        for (int y = 1; y < h - 1; y++) {
            borderSum += grey[y * w] + grey[y * w + w - 1];
        }
        int border = (int) (borderSum / (2 * w + 2 * (h - 2)));
        boolean[] seen = new boolean[w * h];
        int[] stack = new int[w * h];
        for (int start = 0; start < grey.length; start++) {
            if (seen[start] || Math.abs(grey[start] - border) <= CONTRAST) {
                continue;
            }
            Region region = new Region();
            int minX = w, minY = h, maxX = -1, maxY = -1;
            long greySum = 0;
            int top = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int p = stack[--top];
                int px = p % w, py = p / w;
                minX = Math.min(minX, px);
                maxX = Math.max(maxX, px);
                minY = Math.min(minY, py);
                maxY = Math.max(maxY, py);
                region.pixels++;
                region.sumX += px;
                region.sumY += py;
                region.sumXX += (double) px * px;
                region.sumYY += (double) py * py;
                region.sumXY += (double) px * py;
                greySum += grey[p];
                int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && !seen[q] && Math.abs(grey[q] - border) > CONTRAST) {
                        seen[q] = true;
                        stack[top++] = q;
                    }
                }
            }
            region.x = minX;
            region.y = minY;
            region.w = maxX - minX + 1;
            region.h = maxY - minY + 1;
            region.contrast = (int) Math.abs(greySum / region.pixels - border);
            if (region.w >= MIN_SIZE && region.h >= MIN_SIZE) {
                regions.add(region);
            }
        }
        Collections.sort(regions, new Comparator<Region>() {
            @Override
            public int compare(Region r1, Region r2) {
                return r2.pixels - r1.pixels;
            }
        });
        return regions;
    }

    /**
     * Texture inside a rect, from 0 for a flat rect to 1: the mean difference in brightness
     * between neighbouring pixels, against FULL_TEXTURE.
     */
    public static double texture(int[] grey, int w, int[] rect) {
        long sum = 0;
        int count = 0;
        for (int y = rect[1]; y < rect[1] + rect[3]; y++) {
            for (int x = rect[0]; x < rect[0] + rect[2]; x++) {
                int p = y * w + x;
                if (x + 1 < rect[0] + rect[2]) {
                    sum += Math.abs(grey[p] - grey[p + 1]);
                    count++;
                }
                if (y + 1 < rect[1] + rect[3]) {
                    sum += Math.abs(grey[p] - grey[p + w]);
                    count++;
                }
            }
        }
        return count == 0 ? 0 : Math.min(1, (double) sum / count / FULL_TEXTURE);
    }

    /** A rect clamped to a w x h image; null when nothing of it is left. */
    public static int[] clamp(int[] rect, int w, int h) {
        int x0 = Math.max(0, rect[0]), y0 = Math.max(0, rect[1]);
        int x1 = Math.min(w, rect[0] + rect[2]), y1 = Math.min(h, rect[1] + rect[3]);
        return x1 > x0 && y1 > y0 ? new int[]{x0, y0, x1 - x0, y1 - y0} : null;
    }
}
