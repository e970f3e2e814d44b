package com.beltavia.taxcloud.template.repository;

/**
 * A template found by a search, with its score and the node that matched best.
 */
public class SearchResult {

	/**
	 * The score stays 0.0 until set; contentId and bestMatch stay null.
	 */
	private double score;
	private String contentId;
	private String bestMatch;

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getBestMatch() {
		return bestMatch;
	}

	public void setBestMatch(String bestMatch) {
		this.bestMatch = bestMatch;
	}
}
