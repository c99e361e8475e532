/*
 * Stand-in for libSsDuck, the vendor's native face detection library behind
 * com.meltavik.face.SsDuck: a Robolectric shadow of its native members that the project calls,
 * with the arguments in the callers' order. It finds faces with FaceRegions, not a face detector,
 * and never grants a licence (VendorLicence).
 */
package com.meldavik.stubs;

import android.content.Context;

import com.meltavik.face.SsDuck;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

@Implements(SsDuck.class)
public class ShadowSsDuck {
    private static final int FACE_POINTS = 68;

    /** The state of one handle made by SsMobiDinit. */
    private static final class Env {
        int width, height, faceLimit;
        int[] grey;
        List<FaceRegions.Region> faces = new ArrayList<>();
        List<Integer> faceIds = new ArrayList<>();
    }

    private static final Map<Long, Env> sEnvs = new HashMap<>();
    private static long sNextHandle = 1;
    private static int sNextFaceId = 1;

    @Implementation
    public int MeldaVikEnter(int cmd, byte[] appId, byte[] dir, byte[] uniqueId, byte[] payTip, byte[] io) {
        return VendorLicence.enter(cmd, VendorLicence.cString(appId), VendorLicence.cString(dir),
                VendorLicence.cString(uniqueId), io);
    }

    @Implementation
    public String SsMobiVersn(int type) {
        return type == 0 ? "SsDuck-stub-1.0" : "Duck.dat-stub-1.0";
    }

    @Implementation
    public int SsSetDatFile(String path, int type, int flag) {
        return new File(path).isFile() ? 0 : VendorLicence.TCY_FILE;
    }

    @Implementation
    public int SsMobiLicIsOk(Context context, byte[] path, int reserved) {
        return VendorLicence.licenceFileStatus(VendorLicence.cString(path));
    }

    /** opt holds the face limit in its upper 16 bits; 0 there means one face. */
    @Implementation
    public synchronized int SsMobiDinit(long[] env, int width, int height, int opt, int[] reserved) {
        if (env == null || env.length < 1 || width <= 0 || height <= 0) {
            return VendorLicence.TCY_PARA;
        }
        Env state = new Env();
        state.width = width;
        state.height = height;
        state.faceLimit = Math.max(1, opt >>> 16);
        env[0] = sNextHandle++;
        sEnvs.put(env[0], state);
        return 0;
    }

    @Implementation
    public synchronized int SsMobiDexit(long handle) {
        return sEnvs.remove(handle) == null ? VendorLicence.TCY_PARA : 0;
    }

    /**
     * The number of faces in a B, G, R frame, the largest first; mode 1 (video) keeps a face's id
     * while its centre stays inside its last rect.
     */
    @Implementation
    public synchronized int SsMobiFrame(byte[] bgr24, int mode, long handle) {
        Env state = sEnvs.get(handle);
        if (state == null || bgr24 == null || bgr24.length < state.width * state.height * 3) {
            return VendorLicence.TCY_PARA;
        }
        state.grey = FaceRegions.grey(bgr24, state.width, state.height, 3);
        List<FaceRegions.Region> found = FaceRegions.find(state.grey, state.width, state.height);
        List<FaceRegions.Region> faces = found.subList(0, Math.min(state.faceLimit, found.size()));
        List<Integer> faceIds = new ArrayList<>();
        for (FaceRegions.Region face : faces) {
            int id = sNextFaceId++;
            for (int i = 0; mode == 1 && i < state.faces.size(); i++) {
                if (state.faces.get(i).contains(face.x + face.w / 2, face.y + face.h / 2)) {
                    id = state.faceIds.get(i);
                }
            }
            faceIds.add(id);
        }
        state.faces = new ArrayList<>(faces);
        state.faceIds = faceIds;
        return faces.size();
    }

    /** Fills face i's value for an attribute id; negative for an unknown id or face. */
    @Implementation
    public synchronized int SsMobiIsoGo(int attr, int[] out, int i, long handle) {
        Env state = sEnvs.get(handle);
        if (state == null || out == null || i < 0 || i >= state.faces.size()) {
            return VendorLicence.TCY_PARA;
        }
        FaceRegions.Region face = state.faces.get(i);
        int[] values;
        switch (attr) {
            case 1:
                values = face.rect();
                break;
            case 4:
                // face id, confidence, sex, age: a stand-in can't tell sex and age
                values = new int[]{state.faceIds.get(i), Math.min(100, face.contrast * 100 / 128), 0, 0};
                break;
            case 10006:
                values = facePoints(face);
                break;
            case 10:
                values = eyePoints(face);
                break;
            case 6:
            case 8:
                values = new int[]{face.roll()};
                break;
            case 0:
                values = new int[]{face.yaw(), face.pitch(), face.roll()};
                break;
            case 10008:
                values = new int[]{(int) Math.round(FaceRegions.texture(state.grey, state.width, face.rect()) * 100)};
                break;
            default:
                return VendorLicence.TCY_PARA;
        }
        if (out.length < values.length) {
            return VendorLicence.TCY_LESS;
        }
        System.arraycopy(values, 0, out, 0, values.length);
        return 0;
    }

    /** Left eye x, y, right eye x, y, in the upper part of the face. */
    private static int[] eyePoints(FaceRegions.Region face) {
        int eyeY = face.y + face.h * 3 / 8;
        return new int[]{face.x + face.w * 3 / 10, eyeY, face.x + face.w * 7 / 10, eyeY};
    }

    /**
     * 68 points laid over the rect: 0 to 51 on the ellipse inside it, 52 the left eye, 53 and 54
     * the nose, 55 the right eye, 56 to 67 round the mouth.
     */
    private static int[] facePoints(FaceRegions.Region face) {
        int[] points = new int[FACE_POINTS * 2];
        double cx = face.x + face.w / 2.0, cy = face.y + face.h / 2.0;
        for (int p = 0; p < 52; p++) {
            double angle = 2 * Math.PI * p / 52;
            points[p * 2] = (int) Math.round(cx + face.w / 2.0 * Math.cos(angle));
            points[p * 2 + 1] = (int) Math.round(cy + face.h / 2.0 * Math.sin(angle));
        }
        int[] eyes = eyePoints(face);
        int[] inner = {eyes[0], eyes[1], (int) cx, eyes[1], (int) cx, face.y + face.h * 9 / 16, eyes[2], eyes[3]};
        System.arraycopy(inner, 0, points, 52 * 2, inner.length);
        for (int p = 56; p < FACE_POINTS; p++) {
            double angle = 2 * Math.PI * (p - 56) / 12;
            points[p * 2] = (int) Math.round(cx + face.w / 5.0 * Math.cos(angle));
            points[p * 2 + 1] = (int) Math.round(face.y + face.h * 3 / 4.0 + face.h / 12.0 * Math.sin(angle));
        }
        return points;
    }

    /** Copies rect {x, y, w, h} of a w x h B, G, R image into dst. */
    @Implementation
    public int CropImg(byte[] dst, int[] rect, byte[] src, int width, int height, int opt, long handle) {
        if (dst == null || rect == null || src == null || rect[0] < 0 || rect[1] < 0
                || rect[0] + rect[2] > width || rect[1] + rect[3] > height || dst.length < rect[2] * rect[3] * 3) {
            return VendorLicence.TCY_PARA;
        }
        for (int row = 0; row < rect[3]; row++) {
            System.arraycopy(src, ((rect[1] + row) * width + rect[0]) * 3, dst, row * rect[2] * 3, rect[2] * 3);
        }
        return 0;
    }

    /** Encodes a B, G, R image as a JPEG into out; its length, or negative. */
    @Implementation
    public int RgbToJpg(byte[] bgr24, int width, int height, byte[] out, int fmt, int quality) {
        if (bgr24 == null || out == null || width <= 0 || height <= 0 || bgr24.length < width * height * 3) {
            return VendorLicence.TCY_PARA;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        System.arraycopy(bgr24, 0, pixels, 0, width * height * 3);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
            MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(jpg);
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
            stream.close();
        } catch (IOException e) {
            return VendorLicence.TCY_PARA;
        } finally {
            writer.dispose();
        }
        if (jpg.size() > out.length) {
            return VendorLicence.TCY_LESS;
        }
        System.arraycopy(jpg.toByteArray(), 0, out, 0, jpg.size());
        return jpg.size();
    }

    /** Decodes a JPEG into out as B, G, R, with its width and height; 0, or negative. */
    @Implementation
    public int JpgToRgb(byte[] out, int[] width, int[] height, int[] fmt, byte[] jpg, int length) {
        BufferedImage decoded;
        try {
            decoded = jpg == null ? null : ImageIO.read(new ByteArrayInputStream(jpg, 0, length));
        } catch (IOException e) {
            decoded = null;
        }
        if (decoded == null || out == null) {
            return VendorLicence.TCY_PARA;
        }
        for (int p = 0; p < decoded.getWidth() * decoded.getHeight() && p * 3 + 2 < out.length; p++) {
            int rgb = decoded.getRGB(p % decoded.getWidth(), p / decoded.getWidth());
            out[p * 3] = (byte) rgb;
            out[p * 3 + 1] = (byte) (rgb >> 8);
            out[p * 3 + 2] = (byte) (rgb >> 16);
        }
        width[0] = decoded.getWidth();
        height[0] = decoded.getHeight();
        fmt[0] = 0;
        return 0;
    }
}
