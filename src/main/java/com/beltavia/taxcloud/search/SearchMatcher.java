package com.beltavia.taxcloud.search;

import com.beltavia.core.i18n.message.MessageCategory;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.MessageBundle;
import com.beltavia.taxcloud.template.ContentItem;
import com.beltavia.taxcloud.template.ContainerNode;
import com.beltavia.taxcloud.template.ContentContext;
import com.beltavia.taxcloud.template.ContentNode;
import com.beltavia.taxcloud.template.EnumNode;
import com.beltavia.taxcloud.template.NamedNode;
import com.beltavia.taxcloud.template.ReferenceNode;
import com.beltavia.taxcloud.template.SearchableNode;
import com.beltavia.taxcloud.template.ValuedNode;
import com.beltavia.taxcloud.template.repository.QueryParams;
import com.beltavia.taxcloud.template.repository.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A SearchMatcher is used to find match a content against a query.
 * 
 */
public class SearchMatcher {

    private final ContentContext context;
    private final QueryParams query;
    private final MessageBundle messages;

    private String[] terms;
    private String rootName;
    private MatchState rootMatch;
    private MatchState currentMatch;
    private MatchState lastMatch;
    private List<MatchState> matches;
    private SearchResult result;
    private DomainContext domainContext;

    /**
     * @return the result
     */
    public SearchResult getResult() {
        return result;
    }

    /**
     * Create a new SearchMatcher.
     * 
     * @param context the ContentContext for this query.
     * @param query the search query.
     * @param messages the MessageBundle
     * @param domainContext the domain context used for enumeration texts
     */
    public SearchMatcher(ContentContext context, QueryParams query, MessageBundle messages, DomainContext domainContext) {
        this.context = context;
        this.query = query;
        this.messages = messages;
        this.domainContext = domainContext;
    }

    /**
     * Run the search.
     */
    public void run() {
        // split query into search terms
        String lowerCaseTerms = StringUtils.lowerCase(query.getSearchText());
        if (StringUtils.isBlank(lowerCaseTerms)) {
            // A blank query leaves the result as it was, null if never set.
            return;
        }
        // Splits on space, tab and comma with no empty terms; "Tax, Child" gives "tax" and
        // "child".
        terms = StringUtils.split(lowerCaseTerms, " \t,");
        if (terms.length == 0) {
            return;
        }

        // get the root node of this taxonomy and iterate it
        this.matches = new ArrayList<MatchState>();
        // Only a NamedNode context is walked; its id is how the root is recognised.
        if (context instanceof NamedNode) {
            rootName = ((NamedNode) context).getId();

            // start the visitor pattern with root node
            visitNode((ContainerNode) context);
        }

        double matchScore = score(this.rootMatch);
        // Scores below 0.01 give no result.
        if (matchScore < 0.01) {
            result = null;
        } else {
            // determine best match of any node
            MatchState best = null;
            // Only non-root states are in matches; on equal scores the first one found stays best.
            for (MatchState state : this.matches) {
                if (best == null) {
                    best = state;
                } else if (score(state) > score(best)) {
                    best = state;
                }
            }

            // now calculate the result
            this.result = new SearchResult();
            this.result.setScore(matchScore);
            this.result.setContentId(context.getTemplateId());
            if (best != null) {
                this.result.setBestMatch(best.title);
            }
        }
    }

    /**
     * Visit a node.
     * 
     * @param node the current node.
     */
    private void visitNode(ContentNode node) {

        // A new state starts for a searchable node at the top, where no state is current, or for a
        // ValuedNode; other searchable nodes add their hits to the enclosing state.
        boolean createState = node instanceof SearchableNode && (currentMatch == null || node instanceof ValuedNode);
        // Any node whose id equals the root's id counts as the root.
        boolean rootNode = StringUtils.equals(rootName, node.getId());
        MatchState parentState = this.currentMatch;

        // determine if we need to create a new match state ?
        if (createState) {
            MatchState newState = new MatchState();

            newState.titleHits = new boolean[this.terms.length];
            newState.bodyHits = new boolean[this.terms.length];
            newState.title = node.getId();
            // lastMatch is the state that the following tag and text hits go to.
            lastMatch = newState;

            // The root state is never made current, so searchable nodes directly below it start
            // their own states.
            if (rootNode) {
                this.rootMatch = newState;
            } else {
                currentMatch = newState;
            }
        }

        // visit group and values and also child nodes
        if (node instanceof SearchableNode) {
            matchSearchTag((SearchableNode) node);
        }

        if (node instanceof ContainerNode) {
            visitGroup((ContainerNode) node);
        } else if (node instanceof ReferenceNode) {
            visitValues((ReferenceNode) node);
        }

        // if current node was newly created then merge score up
        if (createState && !rootNode) {
            // A child state merges into the root, not into its parent; lastMatch falls back to the
            // root when there is no parent.
            this.rootMatch.mergeFrom(this.currentMatch);
            matches.add(this.currentMatch);
            this.currentMatch = parentState;
            this.lastMatch = parentState != null ? parentState : this.rootMatch;
        }
    }

    /**
     * Visit a group
     * 
     * @param group the group.
     */
    private void visitGroup(ContainerNode group) {
        if (group instanceof ContentItem) {
            ContentItem ci = (ContentItem) group;
            if (ci.getLabel() != null) {
                matchText(ci.getLabel().getText());
            }
            // A blank description falls back to the key "templateId.nodeId.description"; the
            // description object itself must not be null.
            String desc = ci.getDescription().getText();
            if (StringUtils.isBlank(desc)) {
                desc = qualifiedName(ci, "description");
            }
            matchText(desc);
        } else if (group instanceof ValuedNode) {
            ValuedNode vn = (ValuedNode) group;
            if (vn.getLabel() != null) {
                matchText(vn.getLabel().getText());
            }
            if (vn.getHint() != null) {
                matchText(vn.getHint().getText());
            }
            String desc = vn.getDescription().getText();
            if (StringUtils.isBlank(desc)) {
                desc = qualifiedName(vn, "description");
            }
            matchText(desc);
        }

        // visit all child nodes
        for (ContentNode childNode : group.getChildren()) {
            visitNode(childNode);
        }
    }

    /**
     * Visit values.
     * 
     * @param ref the reference node.
     */
    private void visitValues(ReferenceNode ref) {

        if (ref.getLabel() != null) {
            matchText(ref.getLabel().getText());
        }

        // process the reference node based on it's type
        if (ref instanceof EnumNode) {
            String key = ((EnumNode) ref).getEnumId();

            // Each enumeration value is matched by its text in the query language, under key
            // "enumId.enumKey", e.g. enumId "status" with key "open" gives "status.open". The text
            // is already translated, so it skips matchText.
            List<String> keys = this.domainContext.getStaticEnumeration(key);
            if (CollectionUtils.isNotEmpty(keys)) {
                for (String enumKey : keys) {
                    final String mappedKey = key + "." + enumKey;
                    matchTextTerms(domainContext.formatMessage(MessageCategory.Enumeration,
                            new Locale(query.getLanguage()), mappedKey));
                }
            }
        }
    }

    /**
     * Check if the search tag of this matches the terms.
     * 
     * @param searchable node the searchable node.
     */
    private void matchSearchTag(SearchableNode searchable) {

        // make sure we lookup the search tag correctly
        String searchTag = searchable.getSearchTag();
        // A blank tag falls back to the key "templateId.nodeId.searchTag".
        if (StringUtils.isBlank(searchTag)) {
            searchTag = qualifiedName((ContentNode) searchable, "searchTag");
        }

        // A null translation becomes an empty string.
        String tagValue = StringUtils.lowerCase(StringUtils.trimToEmpty(messages.translate(
                this.context.getGroupId(), query.getLanguage(), searchTag)));

        int matchingTermCount = 0;
        for (int i = 0; i < terms.length; i++) {
            String term = terms[i];

            if (tagValue.contains(term)) {
                matchingTermCount++;
                // A term is counted once per state, however many texts contain it.
                lastMatch.titleHits[i] = true;

            }
        }
        // All terms must be in this one tag; hits spread over several tags do not set the flag.
        if (matchingTermCount == terms.length) {
            lastMatch.allTitleTerms = true;
        }

    }

    /**
     * Check if the chunks of this text matches the terms.
     * 
     * @param text the text.
     */
    private void matchText(String text) {
        // Blank input, such as a null fallback key, is not translated.
        if (StringUtils.isBlank(text)) {
            return;
        } else {
            matchTextTerms(messages.translate(this.context.getGroupId(), query.getLanguage(), text));
        }
    }

    /**
     * Check if the chunks of this text matches the terms.
     * 
     * @param text the text.
     */
    private void matchTextTerms(String text) {
        String lowertext = StringUtils.lowerCase(StringUtils.trimToEmpty(text));

        int matchingTermCount = 0;
        for (int i = 0; i < terms.length; i++) {
            String term = terms[i];

            if (lowertext.contains(term)) {
                matchingTermCount++;
                lastMatch.bodyHits[i] = true;

            }
        }
        if (matchingTermCount == terms.length) {
            lastMatch.allBodyTerms = true;
        }
    }

    /**
     * Build a qualified property name.
     * 
     * @param node the node.
     * @param key the key.
     * @return name.
     */
    private String qualifiedName(ContentNode node, String key) {
        // Null when either id is blank.
        if (StringUtils.isBlank(context.getTemplateId()) || node == null || StringUtils.isBlank(node.getId())) {
            return null;
        } else {
            return context.getTemplateId() + "." + node.getId() + "." + key;
        }
    }

    /**
     * A match state records the matches.
     * 
     * 
     */
    private static class MatchState {

        private String title;
        private boolean allTitleTerms;
        private boolean allBodyTerms;
        private boolean[] titleHits;
        private boolean[] bodyHits;

        /**
         * merge another state to this one.
         * 
         * @param state the state.
         */
        public void mergeFrom(MatchState state) {
            if (state.allTitleTerms) {
                this.allTitleTerms = true;
            }
            if (state.allBodyTerms) {
                this.allBodyTerms = true;
            }

            for (int i = 0; i < this.titleHits.length; i++) {
                if (state.titleHits.length > i && state.titleHits[i]) {
                    this.titleHits[i] = true;
                }
            }

            for (int i = 0; i < this.bodyHits.length; i++) {
                if (state.bodyHits.length > i && state.bodyHits[i]) {
                    this.bodyHits[i] = true;
                }
            }
        }

    }

    /**
     * Apply formula.
     * 
     * @param state a MatchState
     * @return match score.
     */
    private double score(MatchState state) {
        // Example with 2 terms: both in one tag give 1.0; all terms in one text plus 1 title hit
        // give 0.8 + 0.15 * 1 / 2 = 0.875; one title hit and one body hit give 0.9 * 1.8 / 2 =
        // 0.81.
        if (state.allTitleTerms) {
            return 1.0;
        }

        // count title hits
        int hits = 0;
        for (boolean b : state.titleHits) {
            if (b) {
                hits++;
            }
        }
        if (state.allBodyTerms) {
            // At most 0.95, so it stays below a full tag match.
            return 0.8 + (0.15 * hits / this.terms.length);
        }

        // calculate ratio of found matches
        double cnt = 0;
        for (int i = 0; i < this.terms.length; i++) {
            if (state.titleHits[i]) {
                cnt += 1.0;
            } else if (state.bodyHits[i]) {
                cnt += 0.8;
            }
        }

        // At most 0.9, reached when every term has a title hit spread over several tags.
        return 0.90 * cnt / this.terms.length;
    }
}
