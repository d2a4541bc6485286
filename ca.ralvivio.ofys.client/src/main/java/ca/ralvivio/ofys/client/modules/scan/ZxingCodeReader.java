/*
 * Reads barcodes from images with two libraries: ZXing for QR and Code 128 codes, one or several
 * per image, and BoofCV for QR codes alone. The constructor fills the format list, builds the hint
 * map from it and gives that map to the shared MultiFormatReader. decode and multiDecode both rely
 * on that setup, while betterDecode builds its own detector on each call. processBufferedImage is
 * a separate static helper that returns a blurred gray copy of an image.
 */
package ca.ralvivio.ofys.client.modules.scan;

import boofcv.abst.fiducial.QrCodeDetector;
import boofcv.alg.fiducial.qrcode.QrCode;
import boofcv.alg.filter.blur.BlurImageOps;
import boofcv.alg.filter.derivative.GradientSobel;
import boofcv.core.image.border.FactoryImageBorderAlgs;
import boofcv.factory.fiducial.ConfigQrCode;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.factory.filter.binary.ConfigThresholdBlockMinMax;
import boofcv.factory.filter.binary.ThresholdType;
import boofcv.io.image.ConvertBufferedImage;
import boofcv.struct.image.GrayS16;
import boofcv.struct.image.GrayU8;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.ByQuadrantReader;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZxingCodeReader {
    private static final Logger logger = Logger.getLogger(ZxingCodeReader.class.getName());
    private List<BarcodeFormat> formats = new ArrayList<>();
    private Map<DecodeHintType, Object> hints = new Hashtable<>();
    private MultiFormatReader reader = new MultiFormatReader();

    public ZxingCodeReader() {
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.CODE_128);
        // Must come after the two format additions, because setHints copies the list as it stands,
        // and before reader.setHints, so the reader receives the filled map.
        setHints();
        reader.setHints(hints);
    }

    public static BufferedImage processBufferedImage(BufferedImage image) throws IOException {
        GrayU8 gray = ConvertBufferedImage.convertFrom(image, (GrayU8) null);

        GrayU8 blurred = new GrayU8(gray.width, gray.height);
        GrayS16 derivX = new GrayS16(gray.width, gray.height);
        GrayS16 derivY = new GrayS16(gray.width, gray.height);

        // A sigma of -1 lets BoofCV derive the blur strength from the radius of 4.
        BlurImageOps.gaussian(gray, blurred, -1, 4, null);

        GradientSobel.process(blurred, derivX, derivY, FactoryImageBorderAlgs.extend(gray));
        // The output is converted from the blurred gray image, so callers get a smoothed grayscale
        // copy of the input.
        BufferedImage processedImage = ConvertBufferedImage.convertTo(blurred, null);
        return processedImage;
    }

    public String decode(BufferedImage bufferedImage, String filePath) {
        try {
            // on cherche le code
            LuminanceSource source = new BufferedImageLuminanceSource(bufferedImage);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // decodeWithState reuses the hints given to the reader in the constructor instead of
            // setting them again, so only QR and Code 128 are tried, with the harder search
            // enabled.
            Result result = reader.decodeWithState(bitmap);
            // on retourne la valeur lue
            String code = result.getText();
            return code;

        } catch (NotFoundException ignored) {
            // si pas de code dans l'image, on retourne null
            return null;

        } catch (Exception e) {
            // si problème inattendu : journaliser le problème, et retourner null
            logger.log(Level.SEVERE, "Error while trying to read Code from file " + filePath, e);
            // A missing code and an unexpected failure both give null, so the return value alone
            // cannot tell them apart; only the failure is logged.
            return null;
        }
    }

    public String betterDecode(BufferedImage image) {
        GrayU8 gray = ConvertBufferedImage.convertFrom(image, (GrayU8) null);
        ConfigQrCode config = new ConfigQrCode();
        config.threshold = ConfigThresholdBlockMinMax.local(ThresholdType.BLOCK_MIN_MAX, 2);
        QrCodeDetector<GrayU8> detector = FactoryFiducial.qrcode(config, GrayU8.class);
        detector.process(gray);
        List<QrCode> detections = detector.getDetections();
        String result = null;
        // When several QR codes are detected, the last one with a non-empty message wins; null is
        // returned when none carries text.
        for (QrCode code : detections) {
            if (code.message != null && !code.message.isEmpty()) {
                result = code.message;
            }
        }
        return result;
    }

    public List<String> multiDecode(BufferedImage bufferedImage, String filePath) {
        List<String> codeList = new ArrayList<>();
        try {
            // on cherche les codes
            LuminanceSource source = new BufferedImageLuminanceSource(bufferedImage);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // This local reader shadows the field: the wrapper searches the image by quadrant with
            // the configured MultiFormatReader and keeps looking after each hit, so several codes
            // can be returned.
            GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new ByQuadrantReader(this.reader));
            Result[] resultList = reader.decodeMultiple(bitmap, hints);
            // on retourne les valeurs lues
            for (Result result : resultList) {
                String code = result.getText();
                codeList.add(code);
            }

            // The success path returns a modifiable ArrayList, while both failure paths return the
            // immutable empty list, so callers must not add to the result.
            return codeList;

        } catch (NotFoundException ignored) {
            // si pas de code dans l'image, on retourne une liste vide
            return Collections.emptyList();

        } catch (Exception e) {
            // si problème inattendu : journaliser le problème, et retourner une liste vide
            logger.log(Level.SEVERE, "Error while trying to read Code from file " + filePath, e);
            return Collections.emptyList();
        }
    }

    private void setHints() {
        Vector<BarcodeFormat> decodeFormats = new Vector<>();
        for (BarcodeFormat format : formats) {
            decodeFormats.addElement(format);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.TRY_HARDER, java.lang.Boolean.TRUE);
        // From here on the map is read-only, so a second call to setHints would fail on its first
        // put with UnsupportedOperationException.
        hints = Collections.unmodifiableMap(hints);
    }
}
