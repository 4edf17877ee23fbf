package app.launcher;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ImageFilters {

    /**
     * Walks every parser event up to END_DOCUMENT; only start tags named exec with exactly three
     * attributes become ops, and other elements are passed over. Any exception from the parser
     * abandons the whole program and returns null rather than a partial list, so callers must
     * handle null.
     */
    public static FilterProgram parseProgram(XmlResourceParser parser) {
        List<FilterOp> ops = new LinkedList<>();

        try {
            // 1 = END_DOCUMENT, 2 = START_TAG
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                if (eventType == 2 && parser.getName().compareTo("exec") == 0 && parser.getAttributeCount() == 3) {
                    String pOperand = null;
                    String pOperation = null;
                    String pTarget = null;

                    int i;
                    // Attributes m, t and v are picked out by name in any order; other names are
                    // ignored, and a repeated name keeps the later value.
                    for (i = 0; i < parser.getAttributeCount(); ++i) {
                        switch (parser.getAttributeName(i)) {
                            case "m":
                                pOperation = parser.getAttributeValue(i);
                                break;
                            case "t":
                                pTarget = parser.getAttributeValue(i);
                                break;
                            case "v":
                                pOperand = parser.getAttributeValue(i);
                                break;
                            default:
                                break;
                        }
                    }

                    String key;
                    FilterOp filterOp;
                    // The named form is used only when all three names are present; e.g. m="M"
                    // t="OR" v="IR" yields an op that multiplies O's red channel by the input's
                    // red channel.
                    if (pOperand != null && pOperation != null && pTarget != null) {
                        filterOp = parseOp(pTarget, pOperation, pOperand);
                        // parseOp catches its own exceptions and returns an op on every path, so a
                        // malformed tag still adds an op; an unreadable operation letter leaves
                        // kind 0, which applyProgram and BufferRequirements skip.
                        if (filterOp != null) {
                            ops.add(filterOp);
                        }
                    } else {
                        // Fall back to positional attributes: target, operation, operand
                        key = parser.getAttributeValue(0);
                        pOperation = parser.getAttributeValue(1);
                        pOperand = parser.getAttributeValue(2);
                        // The positional form ignores names entirely, so with t missing, attribute
                        // 0 is taken as the target even when its name is m or v.
                        filterOp = parseOp(key, pOperation, pOperand);
                        if (filterOp != null) {
                            ops.add(filterOp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

        return new FilterProgram(ops);
    }

    /**
     * Decodes the three strings by their leading characters: operation W, M, D, A, S gives kinds 1
     * to 5 (write, multiply, divide, add, subtract); the target's first letter picks buffer B (1)
     * or O (2) and its second the channel A, R, G, B as indices 0, 1, 2, 3, matching the ARGB
     * unpacking in applyProgram. Operand source types are 0 for a buffer's alpha-weighted average,
     * 1 for its per-pixel RGB mean, 2 for one channel and 3 for a constant.
     */
    private static FilterOp parseOp(String pTarget, String pOperation, String pOperand) {
        int target = 2;
        int resolvedType = 1;
        int sourceIndex = 0;
        float value = 0.0F;
        int sourceType = 2;
        int sourceBuffer = 0;
        int targetIndex = 0;
        // kind stays 0 if the operation letter can't be read, which marks the op as a no-op.
        int operation = 0;

        try {
            switch (pOperation.charAt(0)) {
                case 'A':
                    operation = 4;
                    break;
                case 'D':
                    operation = 3;
                    break;
                case 'M':
                    operation = 2;
                    break;
                case 'S':
                    operation = 5;
                    break;
                case 'W':
                    operation = 1;
                    break;
                default:
                    throw new Exception();
            }

            switch (pTarget.charAt(0)) {
                case 'B':
                    target = 1;
                    break;
                case 'O':
                    target = 2;
                    break;
                default:
                    throw new Exception();
            }

            switch (pTarget.charAt(1)) {
                case 'A':
                    targetIndex = 0;
                    break;
                case 'B':
                    targetIndex = 3;
                    break;
                case 'G':
                    targetIndex = 2;
                    break;
                case 'R':
                    targetIndex = 1;
                    break;
                default:
                    throw new Exception();
            }

            // Operand is either a buffer reference (I, B, O plus a channel or mode) or a constant number
            boolean isConstant;
            // Operand buffers are numbered I=0 (the unpacked input), B=1 and O=2; anything else
            // must parse as a float, e.g. "-1.5" or "0.5", and becomes a constant of source type
            // 3.
            switch (pOperand.charAt(0)) {
                case 'B':
                    isConstant = false;
                    sourceType = 2;
                    sourceBuffer = 1;
                    break;
                case 'I':
                    isConstant = false;
                    sourceType = 2;
                    sourceBuffer = 0;
                    break;
                case 'O':
                    isConstant = false;
                    sourceType = 2;
                    sourceBuffer = 2;
                    break;
                default:
                    value = Float.parseFloat(pOperand);
                    isConstant = true;
                    sourceType = 3;
                    sourceBuffer = 0;
                    break;
            }

            if (!isConstant) {
                switch (pOperand.charAt(1)) {
                    case 'A':
                        resolvedType = sourceType;
                        break;
                    case 'B':
                        sourceIndex = 3;
                        resolvedType = sourceType;
                        break;
                    case 'G':
                        sourceIndex = 2;
                        resolvedType = sourceType;
                        break;
                    case 'H':
                        resolvedType = 0;
                        break;
                    case 'I':
                        break;
                    case 'R':
                        sourceIndex = 1;
                        resolvedType = sourceType;
                        break;
                    default:
                        throw new Exception();
                }
            } else {
                resolvedType = sourceType;
            }

            // Reached only when every switch succeeded; after an exception sourceType keeps
            // whatever the operand switch last set.
            sourceType = resolvedType;
        } catch (Exception e) {
            // Decoding stops at the first failing character and every value set before it is kept,
            // with only the operand channel reset to 0; e.g. operand "I" with no second letter
            // still yields an op reading the input's alpha channel.
            sourceIndex = 0;
        }

        // The constructor's parameter order differs from these local names: operation becomes
        // kind, target becomes source (destination buffer), targetIndex becomes sourceIndex
        // (destination channel), sourceBuffer becomes mode (operand buffer) and sourceIndex
        // becomes targetIndex (operand channel); applyProgram reads the fields with exactly these
        // meanings.
        return new FilterOp(operation, target, targetIndex, sourceBuffer, sourceType, sourceIndex, value);
    }

    /**
     * Returns null when bitmap is null or has more pixels than the program's fixed 41472-element
     * buffers hold; e.g. 200 by 200 (40000) runs while 204 by 204 (41616) is rejected. Otherwise
     * the result is built from the O buffer only, so channels of O the program never writes keep
     * what an earlier call or the zeroed allocation left.
     */
    public static Bitmap applyProgram(Bitmap bitmap, FilterProgram pProgram) {
        List<FilterOp> ops = pProgram.ops;
        Bitmap result;
        if (bitmap == null) {
            result = null;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int pixelCount = width * height;
            if (pixelCount > 41472) {
                result = null;
            } else {
                int[] pixels = pProgram.pixels;
                float[][] channels = pProgram.channels;
                float[][] sourceChannels = pProgram.sourceChannels;
                float[][] workChannels = pProgram.workChannels;
                float[] bufferA = pProgram.bufferA;
                float[] bufferB = pProgram.bufferB;
                float[] bufferC = pProgram.bufferC;
                // Pixels are read row by row with stride width, so index i is y * width + x in
                // every channel array.
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                for (int i = 0; i < pixelCount; ++i) {
                    channels[3][i] = (float) (pixels[i] & 255);
                    channels[2][i] = (float) (pixels[i] >> 8 & 255);
                    channels[1][i] = (float) (pixels[i] >> 16 & 255);
                    channels[0][i] = (float) (pixels[i] >> 24 & 255);
                }

                float[] targetData = null;
                float scalar = 0.0F;
                boolean workRgbReady = false;
                float[] sourceData = null;
                boolean workAverageReady = false;
                boolean channelsRgbReady = false;
                boolean sourceRgbReady = false;
                boolean sourceAverageReady = false;
                boolean channelsAverageReady = false;
                float workAverage = 0.0F;
                float sourceAverage = 0.0F;
                float channelsAverage = 0.0F;

                // Each op first resolves its operand into scalar or sourceData, then its
                // destination channel into targetData, then applies its kind; kind 0 ops are
                // skipped entirely.
                for (FilterOp op : ops) {
                    if (op.kind != 0) {
                        // Type 0 collapses a whole buffer to one number, chosen by mode: 0 is I, 1
                        // is B, 2 is O.
                        if (op.sourceType == 0) {
                            switch (op.mode) {
                                case 0:
                                    if (!channelsAverageReady) {
                                        channelsAverage = average(channels, pixelCount);
                                        channelsAverageReady = true;
                                    }

                                    scalar = channelsAverage;
                                    break;
                                case 1:
                                    if (!sourceAverageReady) {
                                        sourceAverage = average(sourceChannels, pixelCount);
                                        sourceAverageReady = true;
                                    }

                                    scalar = sourceAverage;
                                    break;
                                case 2:
                                    if (!workAverageReady) {
                                        workAverage = average(workChannels, pixelCount);
                                        workAverageReady = true;
                                    }

                                    scalar = workAverage;
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Type 1 uses the per-pixel RGB mean, written into the buffer dedicated to
                        // that operand buffer (bufferA for I, bufferB for B, bufferC for O);
                        // BufferRequirements allocates each only when some op needs it.
                        if (op.sourceType == 1) {
                            switch (op.mode) {
                                case 0:
                                    if (!channelsRgbReady) {
                                        fillFromRgb(bufferA, channels, pixelCount);
                                        channelsRgbReady = true;
                                    }

                                    sourceData = bufferA;
                                    break;
                                case 1:
                                    if (!sourceRgbReady) {
                                        fillFromRgb(bufferB, sourceChannels, pixelCount);
                                        sourceRgbReady = true;
                                    }

                                    sourceData = bufferB;
                                    break;
                                case 2:
                                    if (!workRgbReady) {
                                        fillFromRgb(bufferC, workChannels, pixelCount);
                                        workRgbReady = true;
                                    }

                                    sourceData = bufferC;
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Type 2 aliases the chosen channel array with no copy, so an op reading
                        // and writing the same channel works on its own values; e.g. multiplying
                        // OR by OR squares each red value.
                        if (op.sourceType == 2) {
                            switch (op.mode) {
                                case 0:
                                    sourceData = channels[op.targetIndex];
                                    break;
                                case 1:
                                    sourceData = sourceChannels[op.targetIndex];
                                    break;
                                case 2:
                                    sourceData = workChannels[op.targetIndex];
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (op.sourceType == 3) {
                            scalar = op.value;
                        }

                        if (op.source == 1) {
                            targetData = sourceChannels[op.sourceIndex];
                        }

                        if (op.source == 2) {
                            targetData = workChannels[op.sourceIndex];
                        }

                        int j;
                        // Kind 1 writes: a scalar fills the channel and an array is copied in.
                        // Kinds 2 to 5 multiply, divide, add or subtract element by element,
                        // applying a scalar uniformly.
                        switch (op.kind) {
                            case 1:
                                if (op.sourceType == 0 || op.sourceType == 3) {
                                    Arrays.fill(targetData, scalar);
                                }

                                if (op.sourceType == 1 || op.sourceType == 2) {
                                    System.arraycopy(sourceData, 0, targetData, 0, pixelCount);
                                }
                                break;
                            case 2:
                                if (op.sourceType == 0 || op.sourceType == 3) {
                                    for (j = 0; j < pixelCount; ++j) {
                                        targetData[j] *= scalar;
                                    }
                                }

                                if (op.sourceType == 1 || op.sourceType == 2) {
                                    for (j = 0; j < pixelCount; ++j) {
                                        targetData[j] *= sourceData[j];
                                    }
                                }
                                break;
                            case 3:
                                if (op.sourceType == 0 || op.sourceType == 3) {
                                    // Divides by multiplying with the reciprocal, so a zero scalar
                                    // gives Infinity and a NaN average spreads NaN. scalar is
                                    // reassigned from the op or the cache before its next use, so
                                    // the reciprocal doesn't carry into later ops.
                                    scalar = 1.0F / scalar;

                                    for (j = 0; j < pixelCount; ++j) {
                                        targetData[j] *= scalar;
                                    }
                                }

                                if (op.sourceType == 1 || op.sourceType == 2) {
                                    for (j = 0; j < pixelCount; ++j) {
                                        // Dividing by a zero element follows float rules, giving
                                        // Infinity or NaN, which the final clamp turns into 255 or
                                        // 0.
                                        targetData[j] /= sourceData[j];
                                    }
                                }
                                break;
                            case 4:
                                if (op.sourceType == 0 || op.sourceType == 3) {
                                    for (j = 0; j < pixelCount; ++j) {
                                        targetData[j] += scalar;
                                    }
                                }

                                if (op.sourceType == 1 || op.sourceType == 2) {
                                    for (j = 0; j < pixelCount; ++j) {
                                        targetData[j] += sourceData[j];
                                    }
                                }
                                break;
                            case 5:
                                if (op.sourceType == 0 || op.sourceType == 3) {
                                    for (j = 0; j < pixelCount; ++j) {
                                        targetData[j] -= scalar;
                                    }
                                }

                                if (op.sourceType == 1 || op.sourceType == 2) {
                                    for (j = 0; j < pixelCount; ++j) {
                                        targetData[j] -= sourceData[j];
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        // Writing to a buffer invalidates its cached averages and RGB means
                        switch (op.source) {
                            case 1:
                                sourceRgbReady = false;
                                sourceAverageReady = false;
                                break;
                            case 2:
                                workRgbReady = false;
                                workAverageReady = false;
                                break;
                            default:
                                break;
                        }
                    }
                }

                int j;
                for (j = 0; j < pixelCount; ++j) {
                    // Casting truncates toward zero before clamping to 0..255, so 255.9 becomes
                    // 255 and -0.7 becomes 0; NaN casts to 0 and Infinity clamps to 255.
                    int alpha = (int) workChannels[0][j];
                    int red = (int) workChannels[1][j];
                    int green = (int) workChannels[2][j];
                    int blue = (int) workChannels[3][j];
                    if (alpha > 255) {
                        alpha = 255;
                    } else if (alpha < 0) {
                        alpha = 0;
                    }

                    if (red > 255) {
                        red = 255;
                    } else if (red < 0) {
                        red = 0;
                    }

                    if (green > 255) {
                        green = 255;
                    } else if (green < 0) {
                        green = 0;
                    }

                    if (blue > 255) {
                        blue = 255;
                    } else if (blue < 0) {
                        blue = 0;
                    }

                    // Repacks as alpha<<24 | red<<16 | green<<8 | blue, the same layout getPixels
                    // produced; the clamps keep each component within 8 bits so the shifted fields
                    // never overlap.
                    pixels[j] = blue | (green | (red | alpha << 8) << 8) << 8;
                }

                // Falls back to ARGB_8888 when the source bitmap reports no config.
                Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
                result = Bitmap.createBitmap(pixels, width, height, config);
                // Density 0 is Bitmap.DENSITY_NONE, so the result is not rescaled for screen
                // density when drawn.
                result.setDensity(0);
            }
        }

        return result;
    }

    // Alpha-weighted mean of the RGB intensity
    private static float average(float[][] pChannels, int pLength) {
        double alphaTotal = 0.0D;
        double sum = 0.0D;

        for (int i = 0; i < pLength; ++i) {
            sum += (double) (pChannels[0][i] * (pChannels[1][i] + pChannels[2][i] + pChannels[3][i]) / 3.0F);
            alphaTotal += (double) pChannels[0][i];
        }

        return (float) (sum / alphaTotal);
    }

    /**
     * Writes the unweighted mean of R, G and B for the first pLength pixels; alpha is ignored,
     * unlike in average, and entries beyond pLength keep older values.
     */
    private static void fillFromRgb(float[] pArray, float[][] pChannels, int pLength) {
        for (int i = 0; i < pLength; ++i) {
            pArray[i] = (pChannels[1][i] + pChannels[2][i] + pChannels[3][i]) / 3.0F;
        }

    }

    /**
     * Holds the parsed ops plus every scratch array applyProgram uses, each sized 41472, the
     * largest pixel count applyProgram accepts. I (channels), O (workChannels) and pixels are
     * always allocated; B (sourceChannels) and the three RGB-mean buffers are null unless
     * BufferRequirements finds an op that touches them.
     */
    public static class FilterProgram {

        final List<FilterOp> ops;
        final ImageFilters.BufferRequirements requirements;
        final int[] pixels;
        final float[][] channels;
        final float[][] workChannels;
        final float[][] sourceChannels;
        final float[] bufferA;
        final float[] bufferB;
        final float[] bufferC;

        FilterProgram(List<FilterOp> pOps) {
            this.ops = pOps;
            this.requirements = new ImageFilters.BufferRequirements(pOps);
            this.pixels = new int[41472];
            this.channels = new float[4][41472];
            this.workChannels = new float[4][41472];
            if (this.requirements.usesChannelOps) {
                this.sourceChannels = new float[4][41472];
            } else {
                this.sourceChannels = null;
            }

            if (this.requirements.usesAlphaOps) {
                this.bufferA = new float[41472];
            } else {
                this.bufferA = null;
            }

            if (this.requirements.usesRedOps) {
                this.bufferB = new float[41472];
            } else {
                this.bufferB = null;
            }

            if (this.requirements.usesBufferOps) {
                this.bufferC = new float[41472];
            } else {
                this.bufferC = null;
            }
        }
    }

    /**
     * Scans the ops once, skipping kind 0: usesChannelOps is set when any op reads B (mode 1) or
     * writes B (source 1), and usesAlphaOps, usesRedOps and usesBufferOps are set when a type 1 op
     * reads I, B or O respectively; e.g. operand "OI" sets usesBufferOps.
     */
    static class BufferRequirements {

        final boolean usesChannelOps;
        final boolean usesAlphaOps;
        final boolean usesRedOps;
        final boolean usesBufferOps;

        BufferRequirements(List<FilterOp> pOps) {
            boolean needsBufferC = false;
            boolean needsBufferB = false;
            boolean needsBufferA = false;
            boolean needsSourceChannels = false;

            for (FilterOp key : pOps) {
                if (key.kind != 0) {
                    if (key.mode == 1 || key.source == 1) {
                        needsSourceChannels = true;
                    }

                    if (key.sourceType == 1) {
                        switch (key.mode) {
                            case 0:
                                needsBufferA = true;
                                break;
                            case 1:
                                needsBufferB = true;
                                break;
                            case 2:
                                needsBufferC = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            this.usesChannelOps = needsSourceChannels;
            this.usesAlphaOps = needsBufferA;
            this.usesRedOps = needsBufferB;
            this.usesBufferOps = needsBufferC;
        }
    }

    /**
     * One decoded instruction: kind is the operation (0 none, 1 write, 2 multiply, 3 divide, 4
     * add, 5 subtract); source and sourceIndex give the destination buffer (1 B, 2 O) and channel;
     * mode and targetIndex give the operand buffer (0 I, 1 B, 2 O) and channel; sourceType says
     * how the operand is read, with value used for constants.
     */
    static class FilterOp {

        final int kind;
        final int source;
        final int sourceIndex;
        final int mode;
        final int sourceType;
        final int targetIndex;
        final float value;

        FilterOp(int kind, int source, int sourceIndex, int mode, int sourceType, int targetIndex, float value) {
            this.kind = kind;
            this.source = source;
            this.sourceIndex = sourceIndex;
            this.mode = mode;
            this.sourceType = sourceType;
            this.targetIndex = targetIndex;
            this.value = value;
        }
    }
}
