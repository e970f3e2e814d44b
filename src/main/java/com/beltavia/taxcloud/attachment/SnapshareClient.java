/*
 * Registers upload transfers with a remote Snapshare HTTP service, records each accepted transfer
 * in the database, and cancels transfers again. createTransfer posts a JSON registration built
 * from the TransferRequest and parses the service's JSON reply. It then persists a
 * SnapshareTransfer through the JpaTemplate before returning the ids and the upload URL.
 * cancelTransfer deletes the stored row and asks the service to cancel, both inside one
 * transaction callback. Both calls build a fresh HTTP client from the configured credentials and
 * resolve endpoints against baseUrl. setSettings must have supplied the Gson instance before
 * createTransfer runs.
 */
package com.beltavia.taxcloud.attachment;

import com.google.gson.Gson;
import com.beltavia.core.config.app.AppSettings;
import com.beltavia.core.util.IdFactory;
import com.beltavia.taxcloud.persistence.entity.SnapshareTransfer;
import com.beltavia.taxcloud.service.exception.AttachmentNotFoundException;
import com.beltavia.taxcloud.service.exception.CodecException;
import com.beltavia.taxcloud.service.transfer.api.TransferRequest;
import com.beltavia.taxcloud.service.transfer.api.TransferResult;
import com.beltavia.taxcloud.service.transfer.api.TransferService;
import com.beltavia.taxcloud.model.RecordInfo;
import com.beltavia.taxcloud.snapshare.api.response.TransferResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import org.apache.aries.jpa.template.JpaTemplate;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class SnapshareClient implements TransferService {

	private JpaTemplate jpaTemplate;

	private AppSettings settings;

	private Gson gson;

	private String baseUrl;

	private String username;

	private String password;

	/**
	 * Upload size limit in megabytes. createTransfer sends 1024 times this value, and a value of
	 * zero or less leaves that field unset.
	 */
	private int maxSizeMb = 5;

	public void setMaxSizeMb(int maxSizeMb) {
		this.maxSizeMb = maxSizeMb;
	}

	public void setJpaTemplate(JpaTemplate jpaTemplate) {
		this.jpaTemplate = jpaTemplate;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Wrapper that makes Gson serialize the request metadata as a JSON object holding it in one
	 * string field. That JSON text becomes the registration's description.
	 */
	static class Metadata {

		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}

	/**
	 * Throws RuntimeException when the service answers with a non-2xx status, reports failure or
	 * returns a blank requestId, and nothing is persisted in those cases.
	 */
	@Override
	public TransferResult createTransfer(final TransferRequest tr) throws IOException {
		final Metadata md = new Metadata();
		md.setData(tr.getMetadata());

		final RecordInfo reg = new RecordInfo();
		reg.setCode(tr.getDataModelId().toString());
		reg.setTitle(tr.getTitle());
		reg.setCategory(tr.getCategory());
		reg.setDescription(gson.toJson(md));
		reg.setSortOrder(30);
		reg.setLevel(1);
		reg.setTags(new String[] { "application/pdf", "image/jpeg",
				"image/png", "image/bmp", "image/x-ms-bmp" });
		// Example: with the default of 5, the timestamp field is 1024 * 5 = 5120.
		if (maxSizeMb > 0) {
			reg.setTimestamp(1024 * maxSizeMb);
		}

		// A new client is built for each call, and try-with-resources closes it on every exit
		// path, including the exceptions thrown below.
		try (CloseableHttpClient httpClient = createHttpClient()) {
			HttpPost post = new HttpPost(buildUri("createTransfer"));
			post.setHeader("Content-Type", "application/json");
			post.setHeader("Accept", "application/json");
			String body = gson.toJson(reg);
			post.setEntity(new StringEntity(body, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only a 2xx reply body is parsed as TransferResponse; any other status becomes a
			// RuntimeException carrying the code and the reason phrase.
			if (statusCode >= 200 && statusCode < 300) {
				InputStreamReader r = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
				TransferResponse res = gson.fromJson(r, TransferResponse.class);
				if (!res.isSuccess()) {
					throw new RuntimeException(res.getMessage());
				} else {
					final String requestId = res.getRequestId();
					// The transferId is generated locally and returned to the caller; it is
					// separate from the id given to the stored row below.
					final String transferId = IdFactory.newId().toString();
					if (StringUtils.isBlank(requestId)) {
						throw new RuntimeException("Registration of the snapshare transmission failed.");
					}
					// The row is written before the result is built, so if persisting fails the
					// exception propagates and the caller never receives an upload URL for an
					// unrecorded transfer.
					jpaTemplate.tx((em) -> {
						SnapshareTransfer st = new SnapshareTransfer();
						st.setId(IdFactory.newId());
						st.setDataModelId(tr.getDataModelId());
						st.setRequestId(requestId);
						st.setMetadata(tr.getMetadata());
						st.setReference(tr.getReference());
						st.setTransferId(transferId);
						st.setComment(tr.getComment());
						st.setValidFrom(res.getValidFrom());
						st.setValidUntil(res.getValidUntil());
						st.setUploadUrl(res.getUploadUrl());
						em.persist(st);
					});
					TransferResult result = new TransferResult();
					result.setValidUntil(res.getValidUntil());
					result.setTransferId(transferId);
					result.setRequestId(requestId);
					result.setUploadUrl(res.getUploadUrl());
					return result;
				}
			} else {
				throw new RuntimeException(statusCode + " " + response.getStatusLine().getReasonPhrase());
			}
		}
	}

	/**
	 * Deletes the local row matching both ids and, only if one was deleted, sends DELETE to the
	 * service. AttachmentNotFoundException is raised when no row matched or when the service
	 * answered 404. Any other non-2xx status throws RuntimeException from inside the transaction
	 * callback.
	 */
	@Override
	public void cancelTransfer(UUID domainModelId, String requestId) {
		// the record is deleted only when the snapshare server has cancelled the transfer or doesn't know it
		int nRows = jpaTemplate.txExpr((em) -> {
			int deleted = em.createQuery(
					"DELETE FROM SnapshareTransfer st WHERE st.dataModelId =:dataModelId AND st.requestId =:requestId")
					.setParameter("dataModelId", domainModelId).setParameter("requestId", requestId).executeUpdate();
			// No local row matched, so the remote call is skipped entirely.
			if (deleted == 0) {
				return 0;
			}
			try (CloseableHttpClient httpClient = createHttpClient()) {
				// The requestId is appended to the path unencoded, so characters not legal in a
				// URI make buildUri throw IllegalArgumentException.
				HttpDelete delete = new HttpDelete(buildUri("cancelTransfer/" + requestId));
				HttpResponse response = httpClient.execute(delete);
				int statusCode = response.getStatusLine().getStatusCode();
				// A 404 yields 0, which the check after the callback turns into the same not-found
				// exception as a missing row.
				if (statusCode == 404) {
					return 0;
				} else if (!(statusCode >= 200 && statusCode < 300)) {
					throw new RuntimeException(statusCode + " " + response.getStatusLine().getReasonPhrase());
				}
				return deleted;
			} catch (IOException exc) {
				// IOException from the HTTP call is rethrown as the unchecked CodecException so
				// that it can leave the callback.
				throw new CodecException(exc.getMessage(), exc);
			}
		});
		if (nRows == 0) {
			throw new AttachmentNotFoundException(
					"SnapshareTransfer with requestId " + requestId + " for domainModelId " + domainModelId + " not exists.");
		}
	}

	public void setBaseUrl(String url) {
		try {
			// Only the syntax is checked here; the parsed URI is discarded, and the raw string is
			// kept for buildUri to join with endpoint names.
			new URI(url);
		} catch (URISyntaxException exc) {
			throw new IllegalArgumentException("Invalid URI: " + url);
		}
		this.baseUrl = url;
	}

	public void setSettings(AppSettings settings) {
		this.settings = settings;
		// The gson field comes from the settings, so this setter must run before createTransfer
		// serializes anything.
		this.gson = settings.getGson();
	}

	private CloseableHttpClient createHttpClient() {
		HttpClientBuilder builder = HttpClientBuilder.create();
		// Without a non-blank username, the client sends no credentials. The username is trimmed
		// and a null password becomes an empty string. AuthScope.ANY offers the credentials to any
		// host.
		if (StringUtils.isNotBlank(username)) {
			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials(username.trim(),
					StringUtils.trimToEmpty(password));
			credentialsProvider.setCredentials(AuthScope.ANY, usernamePasswordCredentials);
			builder.setDefaultCredentialsProvider(credentialsProvider);
		}
		return builder.build();
	}

	private URI buildUri(String path) {
		// The strings are joined with no separator, so baseUrl needs its own trailing slash for
		// the path to form a new segment. A null path gives baseUrl alone.
		String url = baseUrl + (path == null ? "" : path);
		try {
			return new URI(url);
		} catch (URISyntaxException exc) {
			throw new IllegalArgumentException("Invalid URI: " + url);
		}
	}

}
