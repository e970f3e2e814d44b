/*
 * Reads PDF417 barcodes that carry file id and segment metadata from a PDF and rebuilds each
 * file's bytes. readBarcodeContents loads the document with the configured memory setting and
 * first decodes embedded images: XObject images, or inline images when no XObject image exists.
 * Only if no segment comes from those does it render pages at 300 dpi and scan them from the back,
 * then from the front, within the maxPages limit. The collected segments are grouped by file id
 * and concatenated in index order, and only files with every segment present are returned.
 */
package com.beltavia.taxcloud.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.pdf417.PDF417ResultMetadata;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDInlineImage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads PDF417 barcodes from a pdf document. If there is multiple barcodes
 * found that belong to the same fileId this class merges them into a barcode
 * content.
 */
public class PdfBarcodeReader {

	// max memory: 8MB
	private static final long memoryLimit = 8 * 1024 * 1024L;

	private static final Logger log = LoggerFactory.getLogger(PdfBarcodeReader.class);

	/**
	 * Mixed setting: PDFBox buffers up to 8 MB in main memory and uses temporary files beyond
	 * that; later calls to readBarcodeContents use whatever setMemorySetting last stored.
	 */
	private MemoryUsageSetting memorySetting = MemoryUsageSetting.setupMixed(memoryLimit);

	/*
	 * Maximum number of pages to check for barcodes. If not positive no limit
	 * is applied.
	 */
	private int maxPages;

	/**
	 * Set maximum pages to check.
	 * 
	 * @param maxPages
	 *            The number of pages
	 */
	public void setMaxPages(int maxPages) {
		// Split by integer division between trailing and leading pages, so 10 allows at most 5
		// renders from each end and 7 allows 3; zero or negative renders every page.
		this.maxPages = maxPages;
	}

	/**
	 * Set memory settings for PDFBox usage.
	 * 
	 * @param memorySetting
	 *            The PDFBox memory settings
	 */
	public void setMemorySetting(MemoryUsageSetting memorySetting) {
		this.memorySetting = memorySetting;
	}

	/**
	 * Parse a PDF and read PDF417 barcodes and merge them into barcode content.
	 * 
	 * @param stream
	 *            An InputStream of a PDF
	 * @return The merged barcode contents or null if the stream is null
	 */
	public List<BarcodeContent> readBarcodeContents(InputStream stream) {
		// A null stream gives null, while a PDF without barcodes gives an empty list or a
		// MaxPagesExceededException.
		if (stream == null) {
			return null;
		}
		final List<BarcodePDF417Segment> segments = new ArrayList<>();
		// The document is closed when this block ends, so every image and page render is consumed
		// inside it; merging then works only on the collected segments.
		try (PDDocument document = PDDocument.load(stream, memorySetting)) {

			// first only check embedded images
			forEachImage(document, new Consumer<BufferedImage>() {
				@Override
				public void accept(BufferedImage t) {
					segments.addAll(decodePdf417(t));
				}
			});

			// if there was no barcode scan document
			if (segments.isEmpty()) {
				// Rendering runs only when no embedded image decoded to a segment with PDF417
				// metadata.
				segments.addAll(scanPagesForBarcodes(document));
			}

		} catch (IOException e) {
			log.warn("Loading pdf document from steam failed.");
			throw new UncheckedIOException(e);
		}
		return mergeSegments(segments);
	}

	private List<BarcodePDF417Segment> scanPagesForBarcodes(PDDocument document) {
		List<BarcodePDF417Segment> segments = new ArrayList<>();

		// first scan pages from back to front
		boolean detect = false;
		int pageCount = document.getPages().getCount();
		// Example: 30 pages and maxPages 10 give 30 - 5 = 25, so pages 29 down to 25 are rendered;
		// with 3 pages Math.max clamps the start to 0 and every page is scanned.
		int startIndex = (maxPages > 0) ? Math.max(0, pageCount - maxPages / 2) : 0;
		for (int i = pageCount - 1; i >= startIndex; --i) {
			List<BarcodePDF417Segment> pageSegments = scanPage(document, i);
			if (pageSegments.size() > 0) {
				detect = true;
				segments.addAll(pageSegments);
			} else {
				// After a barcode page is found, the first page without one ends the pass, so only
				// a contiguous run of barcode pages is collected.
				if (detect) {
					break;
				}
			}
		}

		// if we didn't find barcodes scan from front
		if (startIndex > 0 && !detect) {
			// Runs only when the back pass left pages out and found nothing; startIndex > 0 means
			// pageCount exceeds maxPages / 2, so indices 0 to maxPages / 2 - 1 exist.
			for (int i = 0; i < (maxPages / 2); ++i) {
				List<BarcodePDF417Segment> pageSegments = scanPage(document, i);
				if (pageSegments.size() > 0) {
					detect = true;
					segments.addAll(pageSegments);
				} else {
					if (detect) {
						break;
					}
				}
			}
			if (!detect) {
				// Thrown only when the limit cut pages off and neither pass found a barcode;
				// without a limit, or for a short document, an empty list is returned instead.
				throw new MaxPagesExceededException("Max pages to scan limit: " + maxPages + " reached and no barcode found");
			}
		}
		return segments;
	}

	private List<BarcodePDF417Segment> decodeImages(List<BufferedImage> images) {
		return images.stream().map((b) -> decodePdf417(b)).flatMap(Collection::stream).collect(Collectors.toList());
	}

	private void forEachImage(PDDocument document, Consumer<BufferedImage> consumer) {
		// Hash codes of images already passed on; it also records whether any XObject image was
		// found.
		final Set<Integer> seen = new HashSet<>();

		Consumer<BufferedImage> uniqueConsumer = new Consumer<BufferedImage>() {
			@Override
			public void accept(BufferedImage image) {
				if (image == null) {
					return;
				}
				if (seen.contains(image.hashCode())) {
					return;
				}
				seen.add(image.hashCode());
				// turn portrait images
				BufferedImage bi = (image.getHeight() > image.getWidth()) ? rotateImage(image) : image;
				consumer.accept(bi);
			}
		};

		PDPageTree pages = document.getPages();
		for (int i = 0; i < pages.getCount(); ++i) {
			forEachXObjectImage(pages.get(i).getResources(), uniqueConsumer);
		}

		// Inline images are read only when no page supplied an XObject image.
		if (seen.size() == 0) {
			for (int i = 0; i < pages.getCount(); ++i) {
				forEachInlineImage(pages.get(i), uniqueConsumer);
			}
		}
	}

	private List<BarcodeContent> mergeSegments(List<BarcodePDF417Segment> segments) {
		List<BarcodeContent> contents = new ArrayList<>();

		// build map
		final HashMap<String, HashMap<Integer, BarcodePDF417Segment>> segmentsByFile = new LinkedHashMap<>();
		segments.stream().forEach((s) -> {
			if (!segmentsByFile.containsKey(s.getFileId())) {
				segmentsByFile.put(s.getFileId(), new HashMap<Integer, BarcodePDF417Segment>());
			}
			segmentsByFile.get(s.getFileId()).put(s.getSegmentIndex(), s);
		});

		// concatenate the segments of each file in index order
		for (String fileId : segmentsByFile.keySet()) {
			Map<Integer, BarcodePDF417Segment> segs = segmentsByFile.get(fileId);
			// The total count comes from segment 0 alone, so a file without index 0 is dropped.
			// Example: indices 0 and 2 with a count of 3 lack 1, so nothing is emitted; indices at
			// or beyond the count are ignored.
			BarcodePDF417Segment first = segs.get(0);
			// a file is merged only when none of its segments is missing
			if (first != null && IntStream.range(0, first.getSegmentCount()).allMatch(segs::containsKey)) {
				int segmentCount = first.getSegmentCount();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				for (int i = 0; i < segmentCount; ++i) {
					BarcodePDF417Segment s = segs.get(i);
					try {
						output.write(s.getData());
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				}
				contents.add(new BarcodeContent(fileId, output.toByteArray()));
			}
		}
		return contents;
	}

	private void forEachInlineImage(PDPage page, Consumer<BufferedImage> consumer) {
		try {
			// Tokenizes the page's own content stream; an inline image appears as a BI operator
			// carrying its dictionary and data.
			PDFStreamParser streamParser = new PDFStreamParser(page);
			Object token = streamParser.parseNextToken();
			while (token != null) {
				if (token instanceof Operator) {
					Operator operator = (Operator) token;
					if ("BI".equals(operator.getName())) {
						COSDictionary imageParameters = operator.getImageParameters();
						byte[] data = operator.getImageData();
						if (imageParameters != null && data != null) {
							PDImage image = new PDInlineImage(imageParameters, data, page.getResources());
							BufferedImage bufferedImage = (image != null) ? image.getImage() : null;
							if (bufferedImage != null) {
								consumer.accept(bufferedImage);
							}
						}
					}
				}
				token = streamParser.parseNextToken();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void forEachXObjectImage(PDResources resources, Consumer<BufferedImage> consumer) {
		if (resources == null) {
			return;
		}
		try {
			// Form XObjects are searched by recursing into their own resources, so images nested
			// at any depth are reached.
			for (COSName name : resources.getXObjectNames()) {
				PDXObject xObject = resources.getXObject(name);
				if (xObject instanceof PDImageXObject) {
					BufferedImage image = ((PDImageXObject) xObject).getImage();
					if (image != null) {
						consumer.accept(image);
					}
				} else if (xObject instanceof PDFormXObject) {
					forEachXObjectImage(((PDFormXObject) xObject).getResources(), consumer);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private BufferedImage renderPage(PDDocument document, int pageIndex) {
		try {
			PDFRenderer renderer = new PDFRenderer(document);
			float dpi = 300;
			// At 300 dpi an A4 page of about 8.27 by 11.69 inches becomes roughly 2481 by 3508
			// one-bit pixels.
			return renderer.renderImageWithDPI(pageIndex, dpi, ImageType.BINARY);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private List<BarcodePDF417Segment> scanPage(PDDocument document, int pageIndex) {
		BufferedImage image = renderPage(document, pageIndex);

		// landscape pages are rotated first, portrait pages are also tried rotated
		boolean landscape = (image.getHeight() < image.getWidth());
		if (landscape) {
			image = rotateImage(image);
		}
		List<BarcodePDF417Segment> segments = decodeImages(Collections.singletonList(image));
		if (!landscape && segments.isEmpty()) {
			segments = decodeImages(Collections.singletonList(rotateImage(image)));
		}
		return segments;
	}

	private BufferedImage rotateImage(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		// Width and height swap for the quarter turn, and the gray type turns colour input into
		// luminance.
		BufferedImage rotatedImage = new BufferedImage(height, width, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g2d = null;
		try {
			g2d = rotatedImage.createGraphics();
			// The matrix maps (x, y) to (y, width - x), a counterclockwise quarter turn: the
			// top-right corner (width, 0) lands at (0, 0) and the top-left (0, 0) at (0, width).
			g2d.drawImage(image, new AffineTransform(0, -1, 1, 0, 0, width), null);
		} finally {
			if (g2d != null) {
				g2d.dispose();
			}
		}
		return rotatedImage;
	}

	private List<BarcodePDF417Segment> decodePdf417(BufferedImage image) {
		BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(image);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		PDF417Reader reader = new PDF417Reader();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		Collection<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.PDF_417);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		List<BarcodePDF417Segment> segments = new ArrayList<BarcodePDF417Segment>();
		try {
			Result[] results = reader.decodeMultiple(bitmap, hints);
			for (Result result : results) {
				// Only results with PDF417 extra metadata become segments, so a barcode without
				// file id and segment fields is ignored.
				if (result.getResultMetadata() != null && result.getResultMetadata().containsKey(ResultMetadataType.PDF417_EXTRA_METADATA)) {
					PDF417ResultMetadata meta = (PDF417ResultMetadata) result.getResultMetadata().get(ResultMetadataType.PDF417_EXTRA_METADATA);
					if (meta != null) {
						// ISO-8859-1 maps each character 0 to 255 back to exactly one byte, so
						// binary payload survives the trip through a String.
						segments.add(new BarcodePDF417Segment(meta.getFileId(), meta.getSegmentIndex(), meta.getSegmentCount(),
								result.getText().getBytes(StandardCharsets.ISO_8859_1)));
					}
				}
			}
		} catch (NotFoundException e) {
			// no barcode found do nothing
		}
		// An image without a barcode yields an empty list because NotFoundException is swallowed.
		return segments;
	}
}
