/*
 * Tests reading structured-append PDF417 barcodes from PDFs. Symbols are built with the Okapi
 * barcode library and put on PDF pages either as raster images or as filled vector rectangles.
 * PdfBarcodeReader then reads them back, and the tests check segment order, one result per file
 * id, dropped incomplete files, the page limit and a null stream. A last test covers the zip and
 * zlib paths of Decompressor.
 */
package com.beltavia.taxcloud.barcode;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.Test;

import uk.org.okapibarcode.backend.Pdf417;
import uk.org.okapibarcode.graphics.Color;
import uk.org.okapibarcode.graphics.Rectangle;
import uk.org.okapibarcode.output.Java2DRenderer;

class PdfBarcodeReaderTest {

	/**
	 * Callers pass a zero-based index while structured-append positions start at one, so index 2
	 * of 3 becomes position 3; quiet zones of 10 keep a white margin around the bars.
	 */
	private static Pdf417 pdf417(String fileId, int index, int count, String text) {
		Pdf417 pdf417 = new Pdf417();
		pdf417.setStructuredAppendFileId(fileId);
		pdf417.setStructuredAppendPosition(index + 1);
		pdf417.setStructuredAppendTotal(count);
		pdf417.setStructuredAppendIncludeSegmentCount(true);
		pdf417.setQuietZoneHorizontal(10);
		pdf417.setQuietZoneVertical(10);
		pdf417.setContent(text);
		return pdf417;
	}

	private static BufferedImage symbol(String fileId, int index, int count, String text) {
		Pdf417 pdf417 = pdf417(fileId, index, count, text);
		// Three times the symbol size because the renderer below draws at magnification 3, in gray
		// scale with black bars on white.
		BufferedImage image = new BufferedImage(pdf417.getWidth() * 3, pdf417.getHeight() * 3, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		new Java2DRenderer(g, 3, Color.WHITE, Color.BLACK).render(pdf417);
		g.dispose();
		return image;
	}

	/** One page per image; a null image gives an empty page. */
	private static byte[] pdf(BufferedImage... images) throws Exception {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (BufferedImage image : images) {
				PDPage page = new PDPage();
				doc.addPage(page);
				if (image != null) {
					// Lossless encoding keeps the bar edges sharp; drawing at half the pixel size
					// makes each symbol unit 1.5 points, the scale the vector variant also uses.
					PDImageXObject xo = LosslessFactory.createFromImage(doc, image);
					try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
						cs.drawImage(xo, 20, 300, image.getWidth() / 2f, image.getHeight() / 2f);
					}
				}
			}
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** One page per symbol, drawn as vector graphics, not as an image; a null symbol gives an empty page. */
	private static byte[] drawnPdf(Pdf417... symbols) throws Exception {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (Pdf417 symbol : symbols) {
				PDPage page = new PDPage();
				doc.addPage(page);
				if (symbol != null) {
					try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
						for (Rectangle r : symbol.getRectangles()) {
							// PDF y grows upwards while symbol rectangles grow downwards, so each
							// rectangle's bottom edge is subtracted from 700: a rectangle at y 0
							// with height 2 spans 697 to 700.
							cs.addRect(40 + (float) r.x * 1.5f, 700 - (float) (r.y + r.height) * 1.5f, (float) r.width * 1.5f, (float) r.height * 1.5f);
						}
						// One fill paints every rectangle queued above.
						cs.fill();
					}
				}
			}
			doc.save(out);
			return out.toByteArray();
		}
	}

	@Test
	void joinsTheSegmentsOfOneFileInIndexOrder() throws Exception {
		// Pages hold positions 3, 1, 2 in that order, so the expected text shows segments are
		// joined by position, not by page.
		byte[] pdf = pdf(symbol("123", 2, 3, "world"), symbol("123", 0, 3, "Hello, "), symbol("123", 1, 3, "barcode "));
		List<BarcodeContent> contents = new PdfBarcodeReader().readBarcodeContents(new ByteArrayInputStream(pdf));
		assertEquals(1, contents.size());
		assertEquals("123", contents.get(0).getFileId());
		assertEquals("Hello, barcode world", new String(contents.get(0).getContent(), StandardCharsets.ISO_8859_1));

		// Position 2 of 3 is missing, so no partial content comes back.
		byte[] incomplete = pdf(symbol("123", 0, 3, "Hello, "), symbol("123", 2, 3, "world"));
		assertTrue(new PdfBarcodeReader().readBarcodeContents(new ByteArrayInputStream(incomplete)).isEmpty());
	}

	@Test
	void givesOneContentPerFile() throws Exception {
		byte[] pdf = pdf(symbol("101", 0, 2, "fir"), symbol("101", 1, 2, "st"), symbol("202", 0, 2, "sec"), symbol("202", 1, 2, "ond"));
		List<BarcodeContent> contents = new PdfBarcodeReader().readBarcodeContents(new ByteArrayInputStream(pdf));
		assertEquals(2, contents.size());
		// Result order is not assumed; file 202's content is picked by its id.
		assertEquals("second", new String(contents.get(contents.get(0).getFileId().equals("202") ? 0 : 1).getContent(), StandardCharsets.ISO_8859_1));
	}

	@Test
	void stopsAfterMaxPagesWithoutBarcodeAndIgnoresNullStream() throws Exception {
		PdfBarcodeReader reader = new PdfBarcodeReader();
		reader.setMaxPages(2);
		byte[] pdf = pdf(null, null, null);
		// Three pages without a barcode exceed the limit of 2.
		assertThrows(MaxPagesExceededException.class, () -> reader.readBarcodeContents(new ByteArrayInputStream(pdf)));
		assertNull(reader.readBarcodeContents(null));
	}

	@Test
	void scansTheLastPagesWithinMaxPages() throws Exception {
		PdfBarcodeReader reader = new PdfBarcodeReader();
		reader.setMaxPages(4);
		// Three blank pages stay within the limit of 4, and the expected text needs both segments,
		// on pages four and five.
		byte[] pdf = drawnPdf(null, null, null, pdf417("707", 0, 2, "scan"), pdf417("707", 1, 2, "ned"));
		List<BarcodeContent> contents = reader.readBarcodeContents(new ByteArrayInputStream(pdf));
		assertEquals("scanned", new String(contents.get(0).getContent(), StandardCharsets.ISO_8859_1));

		reader.setMaxPages(10);
		// Pages with no barcode, within the limit, give an empty list rather than an exception.
		assertTrue(reader.readBarcodeContents(new ByteArrayInputStream(drawnPdf(null, null))).isEmpty());
	}

	@Test
	void decompressesZipAndZlibContents() throws Exception {
		byte[] text = "tax statement".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("statement.xml"));
			out.write(text);
		}
		assertArrayEquals(text, Decompressor.unzip(zip.toByteArray()));
		// Bytes that are not a zip give null.
		assertNull(Decompressor.unzip(text));

		Deflater deflater = new Deflater();
		deflater.setInput(text);
		deflater.finish();
		byte[] buf = new byte[100];
		// Deflater's default output carries a zlib header; 100 bytes is ample for 13 input bytes,
		// and only the n bytes written are passed on.
		int n = deflater.deflate(buf);
		assertArrayEquals(text, Decompressor.inflate(java.util.Arrays.copyOf(buf, n)));
	}
}
