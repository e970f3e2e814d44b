package com.beltavia.taxcloud.export.archive;

import com.google.gson.Gson;
import com.beltavia.taxcloud.export.dto.HeaderDto;
import com.beltavia.taxcloud.export.dto.ItemDto;
import com.beltavia.taxcloud.export.dto.Types;
import com.beltavia.taxcloud.export.signing.ExportException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the header, metadata and content from an exported archive.
 *
 */
public class ArchiveReader {
	private static final Logger log = LoggerFactory.getLogger(ArchiveReader.class);
	
	/**
	 * Constant for the content type.
	 */
	public static final String CONTENT_TYPE = "content";

	/**
	 * Constant for the item type.
	 */
	public static final String ITEM_TYPE = "item";
	
	/**
	 * Constant for the header type.
	 */
	public static final String HEADER_TYPE = "header";
	
	/**
	 * Constant for the signature type.
	 */
	public static final String SIGNATURE_TYPE = "signature";
	
	private Gson gson;
	
	private HeaderDto header;
	
	/**
	 * Keyed by the entry id, the part of the entry name before "/", not by ItemDto.getId(). A
	 * later entry with the same id replaces the earlier one.
	 */
	private Map<String, ItemDto> items = new HashMap<>();
	
	private String dataModelId;
	
	/**
	 * Setter injection: A gson instance used for metadata deserialization. If not
	 * set, a default gson instance will be used instead.
	 * 
	 * @param gson gson instance.
	 */
	public void setGson(Gson gson) {
		this.gson = gson;
	}
	
	/**
	 * Access to the header of the source model.
	 * @return header of the source model
	 */
	public HeaderDto getHeader() {
		return header;
	}
	
	/**
	 * Access to the exported item with the given id.
	 * 
	 * @param id id
	 * @return item dto instance describing its metadata or <code>null</code>
	 * 		if none found
	 */
	public ItemDto getItem(String id) {
		return this.items.get(id);
	}
	
	/**
	 * Provides the collection of all items as a new list.
	 * 
	 * @return list with all items
	 */
	public List<ItemDto> getItems() {
		// A fresh copy each call, so callers may change it without touching the reader. Its order
		// follows the HashMap, not the archive.
		return new ArrayList<ItemDto>(this.items.values());
	}
	
	/**
	 * Access to the id of the entry representing the data model.
	 * @return id of the data model entry
	 */
	public String getDataModelId() {
		return dataModelId;
	}

	/**
	 * Reads the archive.
	 * @param zip open zip file
	 * @throws IOException in case of IO errors during the archive reading process
	 */
	public void read(ZipFile zip) throws IOException {
		// A Gson created here stays for later calls. read keeps state on this instance, so a
		// second call on the same reader finds the first header and throws.
		if (gson == null) {
			gson = new Gson();
		}
		
		List<String> content = new ArrayList<>();
		
		Enumeration<? extends ZipEntry> entries = zip.entries();
		
		// An archive with no entries at all is rejected before the loop, with its own message.
		if (!entries.hasMoreElements()) {
			throw new ExportException("Empty archive!");
		}

		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			
			// Signature entries and names that match no type come back as SIGNATURE or null and
			// are skipped.
			EntryType entryType = entryType(entry);
			if (entryType == EntryType.HEADER) {
				if (this.header != null) {
					throw new ExportException("The archive must contain only one header");
				}
				this.header = readHeader(zip, entry);
			} else if (entryType == EntryType.ITEM) {
				String id = entryId(entry);
				ItemDto item = readItem(zip, entry);
				this.items.put(id, item);
				// At most one item may have the data model type, and that item's id is kept as
				// dataModelId.
				if (StringUtils.equals(Types.DATA_MODEL, item.getType())) {
					if (this.dataModelId != null) {
						throw new ExportException("The archive must contain only one data model");
					}
					this.dataModelId = id;
				}
			} else if (entryType == EntryType.CONTENT) {
				// Content ids are only collected here. Zip order is free, so an item may come
				// after its content, and the match is checked after the loop.
				content.add(entryId(entry));
			}
		}
		
		if (this.header == null) {
			throw new ExportException("The contains no header");
		}
		
		if (this.dataModelId == null) {
			throw new ExportException("The archive contains no data model");
		}
		
		// An item without content is allowed. Only content without an item fails.
		for (String id: content) {
			if (!items.containsKey(id)) {
				throw new ExportException("Missing item for id: " + id);
			}
		}
	}
	
	/**
	 * Resolves entry type based on entry name.
	 * 
	 * @param entry zip entry
	 * @return resolved entry type or <code>null</code> if not applicable
	 */
	public EntryType entryType(ZipEntry entry) {
		String name = entry.getName();
		// Content and item match by suffix, header and signature only by the whole name.
		// "abc/item" is ITEM, "header" is HEADER, and "abc/header" gives null.
		if (StringUtils.endsWith(name, "/"+CONTENT_TYPE)) {
			return EntryType.CONTENT;
		} else if (StringUtils.endsWith(name, "/"+ITEM_TYPE)) {
			return EntryType.ITEM;
		} else if (StringUtils.equals(HEADER_TYPE, name)) {
			return EntryType.HEADER;
		} else if (StringUtils.equals(SIGNATURE_TYPE, name)) {
			return EntryType.SIGNATURE;
		} else {
			return null;
		}
	}
	
	/**
	 * Access to the zip entry id. The id identifies the entry, so the CONTENT and the ITEM
	 * with the same id holds the data for a single data model entity, e.g. data model or a
	 * data model ATTACHMENT.
	 * 
	 * @param entry zip entry
	 * @return	id if representable by the id, otherwise <code>null</code>
	 */
	public String entryId(ZipEntry entry) {
		EntryType type = entryType(entry);
		if (type != EntryType.CONTENT && type != EntryType.ITEM) {
			return null;
		}
		
		//The ZipEntry has name in a form {id}/{entryType}
		String name = entry.getName();
		// StringUtils.split drops empty tokens, so "/abc/item" and "abc//item" still give two
		// parts. "a/b/item" gives three and throws.
		String[] split = StringUtils.split(name, '/');
		if (split.length != 2) {
			throw new ExportException("Entry name, except header and signature, must be in format ID/entryType");
		}
		return split[0];
	}
	
	private ItemDto readItem(ZipFile zip, ZipEntry entry) throws IOException {
		// With no charset given, the platform default charset decodes the JSON.
		try (Reader reader = new InputStreamReader(zip.getInputStream(entry))) {
			return gson.fromJson(reader, ItemDto.class);
		}
	}
	
	private HeaderDto readHeader(ZipFile zip, ZipEntry entry) throws IOException {
		try (Reader reader = new InputStreamReader(zip.getInputStream(entry))) {
			return gson.fromJson(reader, HeaderDto.class);
		}
	}
}
