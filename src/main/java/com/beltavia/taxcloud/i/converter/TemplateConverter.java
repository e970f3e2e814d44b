/*
 * Turns XML page-template and main-menu definitions into the view-layer models TemplateModel and
 * MenuModel. Each public method parses its stream with the shared DefinitionReader, then walks the
 * parsed tree top-down. For templates the path is panes, then their content elements, then rows,
 * then components; a PaneComponent inside a row starts the pane walk again, so panes can nest to
 * any depth. Each level picks its converter with an instanceof chain. Most text fields take the
 * resource id when it is non-empty and otherwise the literal text. The only instance state is the
 * reader and a Gson instance, and neither is changed after construction.
 */
package com.beltavia.taxcloud.i.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beltavia.taxcloud.model.BooleanRadioGroupModel;
import com.beltavia.taxcloud.model.HorizontalAlignment;
import com.beltavia.taxcloud.model.PaneModel;
import com.beltavia.taxcloud.model.PaneModel.LayoutType;
import com.beltavia.taxcloud.model.PaneModel.PaneStyle;
import com.beltavia.taxcloud.model.RowModel;
import com.beltavia.taxcloud.model.RowModel.RowType;
import com.beltavia.taxcloud.model.SelectInputModel;
import com.beltavia.taxcloud.model.SubViewModel;
import com.beltavia.taxcloud.model.MenuModel;
import com.beltavia.taxcloud.model.TemplateModel;
import com.beltavia.taxcloud.model.TextInputModel;
import com.beltavia.taxcloud.model.RoundingMode;
import com.beltavia.taxcloud.model.ViewportSize;
import com.beltavia.taxcloud.model.AttachmentAnchorModel;
import com.beltavia.taxcloud.model.CardModel;
import com.beltavia.taxcloud.model.CheckboxInputModel;
import com.beltavia.taxcloud.model.ComponentModel;
import com.beltavia.taxcloud.model.CustomComponentModel;
import com.beltavia.taxcloud.model.CustomListModel;
import com.beltavia.taxcloud.model.CustomViewModel;
import com.beltavia.taxcloud.model.DateInputModel;
import com.beltavia.taxcloud.model.EnumRadioGroupModel;
import com.beltavia.taxcloud.model.InputModel;
import com.beltavia.taxcloud.model.TextModel;
import com.beltavia.taxcloud.model.MenuItemModel;
import com.beltavia.taxcloud.model.MultilineTextModel;
import com.beltavia.taxcloud.model.AmountInputModel;
import com.beltavia.taxcloud.model.ObjectListModel;
import com.beltavia.taxcloud.view.layout.LayoutConfig;
import com.beltavia.taxcloud.view.layout.WindowLayer;
import com.beltavia.ui.definitions.domain.jaxb.AbstractTextInputType;
import com.beltavia.ui.definitions.domain.jaxb.EnumColumns;
import com.beltavia.ui.definitions.domain.jaxb.EnumHorizontalAlignment;
import com.beltavia.ui.definitions.domain.jaxb.EnumLabelPosition;
import com.beltavia.ui.definitions.domain.jaxb.EnumLayoutType;
import com.beltavia.ui.definitions.domain.jaxb.EnumPageType;
import com.beltavia.ui.definitions.domain.jaxb.EnumPaneStyle;
import com.beltavia.ui.definitions.domain.jaxb.EnumStyle;
import com.beltavia.ui.definitions.domain.jaxb.EnumViewportSize;
import com.beltavia.ui.definitions.impl.AbstractComponent;
import com.beltavia.ui.definitions.impl.AbstractInputComponent;
import com.beltavia.ui.definitions.impl.AmountInputComponent;
import com.beltavia.ui.definitions.impl.AttachmentAnchorElement;
import com.beltavia.ui.definitions.impl.BooleanRadioGroupComponent;
import com.beltavia.ui.definitions.impl.CardComponent;
import com.beltavia.ui.definitions.impl.CheckboxComponent;
import com.beltavia.ui.definitions.impl.ContentElement;
import com.beltavia.ui.definitions.impl.CountInputComponent;
import com.beltavia.ui.definitions.impl.CustomComponent;
import com.beltavia.ui.definitions.impl.CustomElement;
import com.beltavia.ui.definitions.impl.CustomListElement;
import com.beltavia.ui.definitions.impl.CustomViewElement;
import com.beltavia.ui.definitions.impl.DataListElement;
import com.beltavia.ui.definitions.impl.DateInputComponent;
import com.beltavia.ui.definitions.impl.EnumRadioGroupComponent;
import com.beltavia.ui.definitions.impl.HeaderComponent;
import com.beltavia.ui.definitions.impl.HeaderElement;
import com.beltavia.ui.definitions.impl.MainMenu;
import com.beltavia.ui.definitions.impl.MenuEntry;
import com.beltavia.ui.definitions.impl.MenuItem;
import com.beltavia.ui.definitions.impl.MultilineTextElement;
import com.beltavia.ui.definitions.impl.ObjectListElement;
import com.beltavia.ui.definitions.impl.OutputComponent;
import com.beltavia.ui.definitions.impl.OutputElement;
import com.beltavia.ui.definitions.impl.PageTemplate;
import com.beltavia.ui.definitions.impl.PaneComponent;
import com.beltavia.ui.definitions.impl.PaneElement;
import com.beltavia.ui.definitions.impl.RowElement;
import com.beltavia.ui.definitions.impl.SelectInputComponent;
import com.beltavia.ui.definitions.impl.StrutComponent;
import com.beltavia.ui.definitions.impl.SubViewElement;
import com.beltavia.ui.definitions.impl.TextElement;
import com.beltavia.ui.definitions.reader.DefinitionReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;

public class TemplateConverter {
    /**
     * One reader serves both convertTemplate and convertMenu; each call passes it a new
     * StreamSource wrapping the caller's stream.
     */
    private DefinitionReader pageTemplateReader = new DefinitionReader();
    /**
     * Used only by convertSubView, to turn a sub-view's JSON parameter string into a Map.
     */
    private Gson gson = new GsonBuilder().create();

    /**
     * Parses the whole stream into a PageTemplate, copies the template-level attributes, then
     * converts each pane in document order. Reader failures propagate as the declared Exception.
     * The help topic, help title, help text and search tag objects are dereferenced without a null
     * check, so the parsed template must supply them. The icon, label and description may be
     * absent: icon is null-guarded here and convertOutput returns null for a missing output.
     */
    public TemplateModel convertTemplate(InputStream templateStream) throws Exception {
        PageTemplate template = this.pageTemplateReader.readPageTemplate(new StreamSource(templateStream));
        TemplateModel model = new TemplateModel();
        model.setVersion(template.getVersion());
        model.setTemplateId(template.getTemplateId());
        model.setDomainPath(template.getEffectiveDomainPath());
        model.setBaseDomainPath(template.getBaseDomainPath());
        model.setHelpTopic(template.getHelpTopic().getTopicPath());
        // defaultIfEmpty returns the resource id unless it is null or empty, so a localisable key
        // takes precedence over inline text. For example, resource id "" with text "Help" yields
        // "Help".
        model.setHelpTitle(StringUtils.defaultIfEmpty(template.getHelpTitle().getResourceId(), template.getHelpTitle().getText()));
        model.setHelpText(StringUtils.defaultIfEmpty(template.getHelpText().getResourceId(), template.getHelpText().getText()));
        model.setLastModified(toDate(template.getLastModified()));
        model.setLastCompiled(toDate(template.getLastCompiled()));
        // Boolean.TRUE.equals maps an absent (null) attribute to false, so these three load flags
        // are never null in the model.
        model.setLoadAnchorsData(Boolean.TRUE.equals(template.getLoadAnchorsData()));
        model.setLoadAttachmentsData(Boolean.TRUE.equals(template.getLoadAttachmentsData()));
        model.setLoadSubmissionData(Boolean.TRUE.equals(template.getLoadSubmissionData()));
        model.setReadableText(convertHeader(template.getReadableText()));
        model.setSearchTag(StringUtils.defaultIfEmpty(template.getSearchTag().getResourceId(), template.getSearchTag().getText()));
        model.setId(template.getId());
        model.setUuid(template.getUuid());
        // The icon is optional, so a missing icon element becomes a null icon id instead of an
        // exception.
        model.setIcon(template.getIcon() == null ? null : template.getIcon().getResourceId());
        model.setLabel(convertOutput(template.getHeaderLabel()));
        model.setDescription(convertOutput(template.getDescription()));
        for (PaneElement paneElement : template.getPanes()) {
            model.addPane(convertPaneElement(paneElement));
        }
        return model;
    }

    /**
     * Converts the XML calendar to a GregorianCalendar, builds a new XMLGregorianCalendar from it
     * through a freshly obtained DatatypeFactory, and converts that back to a Date. A null input
     * gives null. If no DatatypeFactory implementation can be created, the stack trace goes to
     * stderr and null is returned, so the model's timestamp is simply left empty.
     */
    private Date toDate(XMLGregorianCalendar xmlGregorianCalendar) {
        if (xmlGregorianCalendar != null) {
            try {
                return DatatypeFactory.newInstance().newXMLGregorianCalendar(xmlGregorianCalendar.toGregorianCalendar()).toGregorianCalendar().getTime();
            } catch (DatatypeConfigurationException e) {
                e.printStackTrace(System.err);
            }
        }
        return null;
    }

    /**
     * Parses the menu stream and hands the resulting MainMenu to convertMainMenu; parse errors
     * propagate to the caller.
     */
    public MenuModel convertMenu(InputStream menuStream) throws Exception {
        return convertMainMenu(this.pageTemplateReader.readMainMenu(new StreamSource(menuStream)));
    }

    /**
     * Maps the definition layout type onto the pane model. Any constant other than COLLAPSIBLE,
     * CARDS and LIST falls to Regular. The argument must be non-null, because a Java switch on a
     * null enum throws NullPointerException.
     */
    private void applyLayoutType(PaneModel model, EnumLayoutType layoutType) {
        switch (layoutType) {
            case COLLAPSIBLE:
                model.setLayoutType(LayoutType.Collapsible);
                return;
            case CARDS:
                model.setLayoutType(LayoutType.Cards);
                return;
            case LIST:
                model.setLayoutType(LayoutType.List);
                return;
            default:
                model.setLayoutType(LayoutType.Regular);
                return;
        }
    }

    /**
     * Returns null both for a null style and for any constant not listed, so the pane model's
     * style stays unset in those cases.
     */
    private PaneStyle toPaneStyle(EnumPaneStyle paneStyle) {
        if (paneStyle != null) {
            switch (paneStyle) {
                case LINED_WITH_BACKGROUND:
                    return PaneStyle.LinedWithBackground;
                case LINED:
                    return PaneStyle.Lined;
                case PLAIN:
                    return PaneStyle.Plain;
            }
        }
        return null;
    }

    /**
     * Builds a top-level pane. RowElement entries become rows through convertRow. DataListElement
     * entries are skipped. The seven listed element types become pane components, and an element
     * matching none of the branches is dropped without an error. Only the first matching branch
     * runs, so if one of these element types extends another, the order of the checks decides
     * which converter is used.
     */
    private PaneModel convertPaneElement(PaneElement paneElement) {
        PaneModel model = new PaneModel();
        model.setDomainPath(paneElement.getEffectiveDomainPath());
        applyLayoutType(model, paneElement.getLayoutType());
        model.setHeaderLabel(convertOutput(paneElement.getHeaderLabel()));
        model.setDescription(convertOutput(paneElement.getDescription()));
        model.setHasNoTopMargin(Boolean.TRUE.equals(paneElement.getHasNoTopMargin()));
        model.setIdentifier(paneElement.getIdentifier());
        model.setId(paneElement.getId());
        // Help topic, title, text and the search tag are read without null checks, so a pane
        // element without them fails with NullPointerException.
        model.setHelpTopic(paneElement.getHelpTopic().getTopicPath());
        model.setHelpTitle(StringUtils.defaultIfEmpty(paneElement.getHelpTitle().getResourceId(), paneElement.getHelpTitle().getText()));
        model.setHelpText(StringUtils.defaultIfEmpty(paneElement.getHelpText().getResourceId(), paneElement.getHelpText().getText()));
        model.setReadableText(convertHeader(paneElement.getReadableText()));
        model.setStyle(toPaneStyle(paneElement.getStyle()));
        // The rewrite rules are passed through as the definition holds them; this class does not
        // interpret them.
        model.setScopeRewriteRules(paneElement.getScopeRewriteRules());
        model.setSearchTag(StringUtils.defaultIfEmpty(paneElement.getSearchTag().getResourceId(), paneElement.getSearchTag().getText()));
        for (ContentElement rowElement : paneElement.getRowElements()) {
            if (rowElement instanceof RowElement) {
                model.addRow(convertRow((RowElement) rowElement));
            } else if (rowElement instanceof DataListElement) {
                // data lists are not converted
            } else {
                if (rowElement instanceof ObjectListElement) {
                    model.addComponent(convertObjectList((ObjectListElement) rowElement));
                } else if (rowElement instanceof CustomElement) {
                    model.addComponent(convertCustomElement((CustomElement) rowElement));
                } else if (rowElement instanceof SubViewElement) {
                    model.addComponent(convertSubView((SubViewElement) rowElement));
                } else if (rowElement instanceof CustomViewElement) {
                    model.addComponent(convertCustomView((CustomViewElement) rowElement));
                } else if (rowElement instanceof CustomListElement) {
                    model.addComponent(convertCustomList((CustomListElement) rowElement));
                } else if (rowElement instanceof AttachmentAnchorElement) {
                    model.addComponent(convertAttachmentAnchor((AttachmentAnchorElement) rowElement));
                } else if (rowElement instanceof MultilineTextElement) {
                    model.addComponent(convertMultilineText((MultilineTextElement) rowElement));
                }
            }
        }
        return model;
    }

    /**
     * Both helpers return convertHeader's result, which is null when the source has no readable
     * text. They differ only in accepting a component or a row-level element.
     */
    private TextModel toTextModelFromComponent(AbstractComponent component) {
        return convertHeader(component.getReadableText());
    }

    private TextModel toTextModelFromRow(ContentElement element) {
        return convertHeader(element.getReadableText());
    }

    /**
     * Same conversion as convertPaneElement, but for a pane placed inside a row; its rows go back
     * through convertRow, which makes the recursion possible. Because it is called from
     * convertComponent, the id, domain path and readable text set here are set again there, and
     * the size is added from the pane's columns.
     */
    private PaneModel convertPaneComponent(PaneComponent paneComponent) {
        PaneModel model = new PaneModel();
        model.setDomainPath(paneComponent.getEffectiveDomainPath());
        applyLayoutType(model, paneComponent.getLayoutType());
        model.setHeaderLabel(convertOutput(paneComponent.getHeaderLabel()));
        model.setDescription(convertOutput(paneComponent.getDescription()));
        model.setHasNoTopMargin(Boolean.TRUE.equals(paneComponent.getHasNoTopMargin()));
        model.setIdentifier(paneComponent.getIdentifier());
        model.setId(paneComponent.getId());
        model.setHelpTopic(paneComponent.getHelpTopic().getTopicPath());
        model.setHelpTitle(StringUtils.defaultIfEmpty(paneComponent.getHelpTitle().getResourceId(), paneComponent.getHelpTitle().getText()));
        model.setHelpText(StringUtils.defaultIfEmpty(paneComponent.getHelpText().getResourceId(), paneComponent.getHelpText().getText()));
        model.setReadableText(toTextModelFromComponent(paneComponent));
        model.setStyle(toPaneStyle(paneComponent.getStyle()));
        model.setScopeRewriteRules(paneComponent.getScopeRewriteRules());
        model.setSearchTag(StringUtils.defaultIfEmpty(paneComponent.getSearchTag().getResourceId(), paneComponent.getSearchTag().getText()));
        for (ContentElement rowElement : paneComponent.getRowElements()) {
            if (rowElement instanceof RowElement) {
                model.addRow(convertRow((RowElement) rowElement));
            } else if (rowElement instanceof DataListElement) {
                // data lists are not converted
            } else {
                if (rowElement instanceof ObjectListElement) {
                    model.addComponent(convertObjectList((ObjectListElement) rowElement));
                } else if (rowElement instanceof CustomElement) {
                    model.addComponent(convertCustomElement((CustomElement) rowElement));
                } else if (rowElement instanceof SubViewElement) {
                    model.addComponent(convertSubView((SubViewElement) rowElement));
                } else if (rowElement instanceof CustomViewElement) {
                    model.addComponent(convertCustomView((CustomViewElement) rowElement));
                } else if (rowElement instanceof CustomListElement) {
                    model.addComponent(convertCustomList((CustomListElement) rowElement));
                } else if (rowElement instanceof AttachmentAnchorElement) {
                    model.addComponent(convertAttachmentAnchor((AttachmentAnchorElement) rowElement));
                } else if (rowElement instanceof MultilineTextElement) {
                    model.addComponent(convertMultilineText((MultilineTextElement) rowElement));
                }
            }
        }
        return model;
    }

    /**
     * A null row type, or a constant not listed, leaves the RowModel's row type at whatever value
     * the model starts with. Components are converted in their definition order. Any unsupported
     * component makes convertComponent throw, which aborts the whole template conversion.
     */
    private RowModel convertRow(RowElement row) {
        RowModel model = new RowModel();
        if (row.getRowType() != null) {
            switch (row.getRowType()) {
                case REGULAR:
                    model.setRowType(RowType.Regular);
                    break;
                case FOOTER:
                    model.setRowType(RowType.Footer);
                    break;
                case HEADER:
                    model.setRowType(RowType.Header);
                    break;
                case TABLE_HEADER:
                    model.setRowType(RowType.TableHeader);
                    break;
                case ROW_WITH_HEADER:
                    model.setRowType(RowType.RowWithHeader);
                    break;
            }
        }
        for (AbstractComponent component : row.getComponents()) {
            model.addComponent(convertComponent(component));
        }
        return model;
    }

    /**
     * Picks the converter by runtime type, testing in the order shown, so a component matching
     * several checks is handled by the first. After that, the fields common to all components (id,
     * size, effective domain path and readable text) are applied, overwriting any values the
     * specific converter already set.
     */
    private ComponentModel convertComponent(AbstractComponent component) {
        ComponentModel model = null;
        if (component instanceof PaneComponent) {
            model = convertPaneComponent((PaneComponent) component);
        } else if (component instanceof StrutComponent) {
            model = convertStrut((StrutComponent) component);
        } else if (component instanceof OutputComponent) {
            model = convertOutputComponent((OutputComponent) component);
        } else if (component instanceof AbstractInputComponent) {
            model = convertInput((AbstractInputComponent) component);
        } else if (component instanceof CardComponent) {
            model = convertCard((CardComponent) component);
        } else if (component instanceof CustomComponent) {
            model = convertCustomComponent((CustomComponent) component);
        }
        // Raised when no branch matched, or when the chosen converter returned null. For example,
        // convertInput returns null for an input subtype it does not recognise.
        if (model == null) {
            throw new IllegalArgumentException("Unsupported element type: " + component.getClass());
        }
        if (model != null) {
            model.setId(component.getId());
            // Size comes from the column enum's string value; for example, columns "6" gives size
            // 6, and a missing or non-numeric value gives 0.
            model.setSize(parseColumns(component.getColumns()));
            model.setDomainPath(component.getEffectiveDomainPath());
            model.setReadableText(toTextModelFromComponent(component));
        }
        return model;
    }

    /**
     * Label and description are optional here and are null-checked, unlike the help fields
     * elsewhere. The label position is fixed to the top layer whatever the definition says.
     */
    private ComponentModel convertAttachmentAnchor(AttachmentAnchorElement element) {
        AttachmentAnchorModel model = new AttachmentAnchorModel();
        model.setId(element.getId());
        model.setImmutable(Boolean.TRUE.equals(element.getImmutable()));
        model.setDomainPath(element.getEffectiveDomainPath());
        model.setAnchorIdentifier(element.getAnchorIdentifier());
        model.setSnapShareTemplateId(element.getSnapShareTemplateId());
        if (element.getLabel() != null) {
            model.setLabelText(StringUtils.defaultIfEmpty(element.getLabel().getResourceId(), element.getLabel().getText()));
        }
        model.setLabelPosition(WindowLayer.ALWAYS_TOP);
        if (element.getDescription() != null) {
            model.setDescriptionText(StringUtils.defaultIfEmpty(element.getDescription().getResourceId(), element.getDescription().getText()));
        }
        model.setReadableText(toTextModelFromRow(element));
        return model;
    }

    /**
     * The label goes through convertOutput, so a missing label gives null. The help topic is
     * optional, but the help title and help text objects must exist.
     */
    private ComponentModel convertMultilineText(MultilineTextElement element) {
        MultilineTextModel model = new MultilineTextModel();
        model.setId(element.getId());
        model.setDomainPath(element.getEffectiveDomainPath());
        model.setLabel(convertOutput(element.getLabel()));
        // the hint is read but not transferred to the model
        if (element.getHint() != null) {
            element.getHint().getText();
            element.getHint().getResourceId();
        }
        if (element.getHelpTopic() != null) {
            model.setHelpTopic(element.getHelpTopic().getTopicPath());
        }
        model.setHelpTitle(StringUtils.defaultIfEmpty(element.getHelpTitle().getResourceId(), element.getHelpTitle().getText()));
        model.setHelpText(StringUtils.defaultIfEmpty(element.getHelpText().getResourceId(), element.getHelpText().getText()));
        model.setDomainPath(element.getEffectiveDomainPath());
        model.setScopeRewriteRules(element.getScopeRewriteRules());
        model.setIdentifier(element.getIdentifier());
        model.setId(element.getId());
        model.setRemoved(element.isRemoved());
        // intValue() needs visible rows to be present; a null value throws NullPointerException.
        // The row count is stored as the model's size.
        model.setSize(element.getVisibleRows().intValue());
        EnumLabelPosition layout = element.getLayout();
        // Only LEADING_LABEL creates a LayoutConfig with the viewport from the definition. Every
        // other value, including null because equals(null) is false, puts the label on top. A null
        // viewport size becomes SMALL in toViewportSize.
        if (EnumLabelPosition.LEADING_LABEL.equals(layout)) {
            model.setLabelPosition(new LayoutConfig(3, toViewportSize(element.getViewportSize())));
        } else {
            model.setLabelPosition(WindowLayer.ALWAYS_TOP);
        }
        model.setReadableText(toTextModelFromRow(element));
        return model;
    }

    /**
     * Copies the custom component's settings one-to-one. Properties and rewrite rules are passed
     * through uninterpreted, and convertComponent then reapplies the shared fields.
     */
    private ComponentModel convertCustomComponent(CustomComponent component) {
        CustomComponentModel model = new CustomComponentModel();
        model.setDomainPath(component.getEffectiveDomainPath());
        model.setIdentifier(component.getIdentifier());
        model.setId(component.getId());
        model.setDetailStateTemplateId(component.getDetailStateTemplateId());
        model.setProperties(component.getProperties());
        model.setScopeRewriteRules(component.getScopeRewriteRules());
        model.setEnumId(component.getEnumId());
        model.setReadableText(toTextModelFromComponent(component));
        return model;
    }

    /**
     * Mirrors convertCustomComponent for a pane-level element. The only difference is that
     * readable text is read through the row-element helper, since this element sits outside any
     * row.
     */
    private ComponentModel convertCustomElement(CustomElement element) {
        CustomComponentModel model = new CustomComponentModel();
        model.setDomainPath(element.getEffectiveDomainPath());
        model.setIdentifier(element.getIdentifier());
        model.setId(element.getId());
        model.setDetailStateTemplateId(element.getDetailStateTemplateId());
        model.setProperties(element.getProperties());
        model.setScopeRewriteRules(element.getScopeRewriteRules());
        model.setEnumId(element.getEnumId());
        model.setReadableText(toTextModelFromRow(element));
        return model;
    }

    private ComponentModel convertSubView(SubViewElement element) {
        SubViewModel model = new SubViewModel();
        model.setDomainPath(element.getEffectiveDomainPath());
        model.setIdentifier(element.getIdentifier());
        model.setId(element.getId());
        String subviewId = element.getSubviewId();
        String properties = element.getProperties();
        // When the element has no explicit sub-view id (null or empty), its properties string is
        // used as the id instead. For example, subviewId "" and properties "details" produce
        // subviewId "details".
        if (StringUtils.isEmpty(subviewId)) {
            subviewId = properties;
        }
        model.setSubviewId(subviewId);
        model.setDetailStateTemplateId(element.getDetailStateTemplateId());
        model.setScopeRewriteRules(element.getScopeRewriteRules());
        String parameterStr = element.getParameters();
        // Blank or absent parameters leave the model's parameters unset. Otherwise the string must
        // be valid JSON, because Gson throws JsonSyntaxException on malformed input. With the raw
        // Map.class target, Gson reads JSON numbers as Double, so {"year":2} becomes a map with
        // year = 2.0.
        if (StringUtils.isNotBlank(parameterStr)) {
            model.setParameters(this.gson.fromJson(parameterStr, Map.class));
        }
        model.setReadableText(toTextModelFromRow(element));
        return model;
    }

    /**
     * Render is true only when the definition explicitly says so; a missing attribute gives false.
     * Help topic, title and text are required here, as they are dereferenced directly.
     */
    private ComponentModel convertCustomView(CustomViewElement element) {
        CustomViewModel model = new CustomViewModel();
        model.setDomainPath(element.getEffectiveDomainPath());
        model.setIdentifier(element.getIdentifier());
        model.setId(element.getId());
        model.setProperties(element.getProperties());
        model.setScopeRewriteRules(element.getScopeRewriteRules());
        model.setRender(Boolean.TRUE.equals(element.getRender()));
        model.setHelpTopic(element.getHelpTopic().getTopicPath());
        model.setHelpTitle(StringUtils.defaultIfEmpty(element.getHelpTitle().getResourceId(), element.getHelpTitle().getText()));
        model.setHelpText(StringUtils.defaultIfEmpty(element.getHelpText().getResourceId(), element.getHelpText().getText()));
        model.setDetailStateTemplateId(element.getDetailStateTemplateId());
        model.setEnumId(element.getEnumId());
        model.setReadableText(toTextModelFromRow(element));
        model.setLabel(convertOutput(element.getLabel()));
        return model;
    }

    /**
     * The title is converted with convertTitle, so only its text, not a domain path, reaches the
     * card label. The three number/text pairs are added in order 1, 2, 3 even when an output is
     * missing; convertOutput then passes null for that half of the pair.
     */
    private CardModel convertCard(CardComponent cardComponent) {
        CardModel card = new CardModel();
        card.setId(cardComponent.getId());
        card.setLabel(convertTitle(cardComponent.getTitle()));
        card.setIcon(cardComponent.getIcon() == null ? null : cardComponent.getIcon().getResourceId());
        card.setDetailStateTemplateId(cardComponent.getDetailStateTemplateId());
        card.setReadableText(toTextModelFromComponent(cardComponent));
        card.addNumber(convertOutput(cardComponent.getNumber1()), convertOutput(cardComponent.getText1()));
        card.addNumber(convertOutput(cardComponent.getNumber2()), convertOutput(cardComponent.getText2()));
        card.addNumber(convertOutput(cardComponent.getNumber3()), convertOutput(cardComponent.getText3()));
        return card;
    }

    private ObjectListModel convertObjectList(ObjectListElement objectList) {
        ObjectListModel model = new ObjectListModel();
        model.setIdentifier(objectList.getIdentifier());
        model.setId(objectList.getId());
        // booleanValue() needs showButtons to be present. A null value throws
        // NullPointerException, unlike the neighbouring flags that use Boolean.TRUE.equals.
        model.setShowButtons(objectList.getShowButtons().booleanValue());
        model.setDetailStateTemplateId(objectList.getDetailStateTemplateId());
        model.setDomainPath(objectList.getEffectiveDomainPath());
        model.setLabel(convertTitle(objectList.getTitle()));
        model.setDescription(convertOutput(objectList.getDescription()));
        model.setEmptyDescription(convertOutput(objectList.getEmptyDescription()));
        model.setIcon(objectList.getIcon() != null ? objectList.getIcon().getResourceId() : null);
        model.setGroupName(objectList.getGroupName());
        model.setScopeRewriteRules(objectList.getScopeRewriteRules());
        model.setHasNoTopMargin(Boolean.TRUE.equals(objectList.getHasNoTopMargin()));
        model.setHelpTopic(objectList.getHelpTopic().getTopicPath());
        model.setHelpTitle(StringUtils.defaultIfEmpty(objectList.getHelpTitle().getResourceId(), objectList.getHelpTitle().getText()));
        model.setHelpText(StringUtils.defaultIfEmpty(objectList.getHelpText().getResourceId(), objectList.getHelpText().getText()));
        model.setReadableText(toTextModelFromRow(objectList));
        model.setCanMoveItems(Boolean.TRUE.equals(objectList.getCanMoveItems()));
        model.setSearchTag(StringUtils.defaultIfEmpty(objectList.getSearchTag().getResourceId(), objectList.getSearchTag().getText()));
        // The add-button text has a three-step fallback: the description's resource id, then the
        // description's text, then the plain addButtonText attribute. For example, a description
        // with an empty resource id and empty text falls through to getAddButtonText().
        String addButtonText = null;
        if (objectList.getAddButtonDescription() != null) {
            addButtonText = StringUtils.defaultIfEmpty(objectList.getAddButtonDescription().getResourceId(), objectList.getAddButtonDescription().getText());
        }
        if (StringUtils.isEmpty(addButtonText)) {
            addButtonText = objectList.getAddButtonText();
        }
        model.setAddButtonText(addButtonText);
        TextModel primaryTextModel = null;
        // A missing primary text becomes an empty TextModel rather than null, so the item texts
        // always have a primary entry.
        if (objectList.getPrimaryText() == null) {
            primaryTextModel = new TextModel();
        } else {
            primaryTextModel = convertOutput(objectList.getPrimaryText());
        }
        // Secondary texts are collected only when present and not blank, so the array holds 0 to 2
        // entries. For example, a blank secondaryText1 with a set secondaryText2 gives an array of
        // one, with text 2 at index 0.
        List<TextModel> secondaryTexts = new ArrayList();
        if (!(objectList.getSecondaryText1() == null || isBlankOutput(objectList.getSecondaryText1()))) {
            secondaryTexts.add(convertOutput(objectList.getSecondaryText1()));
        }
        if (!(objectList.getSecondaryText2() == null || isBlankOutput(objectList.getSecondaryText2()))) {
            secondaryTexts.add(convertOutput(objectList.getSecondaryText2()));
        }
        model.setItemTexts(primaryTextModel, secondaryTexts.toArray(new TextModel[secondaryTexts.size()]));
        return model;
    }

    /**
     * The null check allows a custom list with no element collection. Each contained view is
     * converted with convertCustomView, in order, and added as a component.
     */
    private CustomListModel convertCustomList(CustomListElement customList) {
        CustomListModel model = new CustomListModel();
        model.setDomainPath(customList.getEffectiveDomainPath());
        model.setScopeRewriteRules(customList.getScopeRewriteRules());
        model.setIdentifier(customList.getIdentifier());
        model.setId(customList.getId());
        model.setHelpTopic(customList.getHelpTopic().getTopicPath());
        model.setHelpTitle(StringUtils.defaultIfEmpty(customList.getHelpTitle().getResourceId(), customList.getHelpTitle().getText()));
        model.setHelpText(StringUtils.defaultIfEmpty(customList.getHelpText().getResourceId(), customList.getHelpText().getText()));
        model.setReadableText(toTextModelFromRow(customList));
        if (customList.getCustomElements() != null) {
            for (CustomViewElement customElement : customList.getCustomElements()) {
                model.addComponent(convertCustomView(customElement));
            }
        }
        return model;
    }

    /**
     * An output counts as blank only when its domain path, resource id and text are all null,
     * empty or whitespace. This checks the raw domain path, not the effective one used by
     * convertOutput.
     */
    private boolean isBlankOutput(OutputElement output) {
        return StringUtils.isBlank(output.getDomainPath()) && StringUtils.isBlank(output.getResourceId()) && StringUtils.isBlank(output.getText());
    }

    /**
     * Returns null for a missing output, which is why callers can pass optional labels and
     * descriptions straight in. The text prefers the resource id, and the alignment is mapped
     * through toHorizontalAlignment.
     */
    private TextModel convertOutput(OutputElement output) {
        if (output == null) {
            return null;
        }
        TextModel model = new TextModel();
        model.setDomainPath(output.getEffectiveDomainPath());
        model.setEnumId(output.getEnumId());
        model.setText(StringUtils.defaultIfEmpty(output.getResourceId(), output.getText()));
        model.setAlignment(toHorizontalAlignment(output.getAlignH()));
        model.setDomainPath(output.getEffectiveDomainPath());
        return model;
    }

    /**
     * A title carries only text, so the resulting model has no domain path, enum id or alignment.
     */
    private TextModel convertTitle(TextElement title) {
        if (title == null) {
            return null;
        }
        TextModel model = new TextModel();
        model.setText(StringUtils.defaultIfEmpty(title.getResourceId(), title.getText()));
        return model;
    }

    /**
     * Used for readable text. It keeps the text, again preferring the resource id, and the
     * effective domain path, and returns null when the header is absent.
     */
    private TextModel convertHeader(HeaderElement header) {
        if (header == null) {
            return null;
        }
        TextModel model = new TextModel();
        model.setText(StringUtils.defaultIfEmpty(header.getResourceId(), header.getText()));
        model.setDomainPath(header.getEffectiveDomainPath());
        return model;
    }

    /**
     * Output components become TextModels with columns stored both as columns here and, through
     * convertComponent, as size. Only HeaderComponent instances get a style, as the lower-cased
     * enum value, so plain outputs keep a null style.
     */
    private TextModel convertOutputComponent(OutputComponent component) {
        if (component == null) {
            return null;
        }
        TextModel model = new TextModel();
        model.setDomainPath(component.getEffectiveDomainPath());
        model.setText(StringUtils.defaultIfEmpty(component.getResourceId(), component.getText()));
        model.setEnumId(component.getEnumId());
        model.setReadableText(toTextModelFromComponent(component));
        model.setAlignment(toHorizontalAlignment(component.getAlignH()));
        model.setColumns(Integer.valueOf(parseColumns(component.getColumns())));
        model.setIdentifier(component.getIdentifier());
        model.setId(component.getId());
        model.setScopeRewriteRules(component.getScopeRewriteRules());
        if (component instanceof HeaderComponent) {
            model.setStyle(styleToString(((HeaderComponent) component).getStyle()));
        }
        return model;
    }

    /**
     * Uses the enum's value() string lower-cased with the default locale; null stays null.
     */
    private String styleToString(EnumStyle style) {
        return style == null ? null : style.value().toLowerCase();
    }

    /**
     * Null stays null. Every constant other than CENTER and RIGHT, including any added later, maps
     * to LEFT.
     */
    private HorizontalAlignment toHorizontalAlignment(EnumHorizontalAlignment alignment) {
        if (alignment == null) {
            return null;
        }
        switch (alignment) {
            case CENTER:
                return HorizontalAlignment.CENTER;
            case RIGHT:
                return HorizontalAlignment.RIGHT;
            default:
                return HorizontalAlignment.LEFT;
        }
    }

    /**
     * Lower-cases the page type's value() string for the menu item model; a null page type gives
     * null.
     */
    private String pageTypeToString(EnumPageType pageType) {
        return pageType == null ? null : pageType.value().toLowerCase();
    }

    /**
     * Builds the type-specific input model first, then fills the fields shared by all input types.
     * If no branch matches, null is returned and convertComponent rejects the component with
     * IllegalArgumentException.
     */
    private InputModel convertInput(AbstractInputComponent inputComponent) {
        InputModel model = null;
        if (inputComponent instanceof AmountInputComponent) {
            AmountInputModel inputModel = new AmountInputModel();
            // Switching on getRounding() needs a non-null rounding mode. A constant not listed
            // reaches default and leaves the model's rounding unset.
            switch (((AmountInputComponent) inputComponent).getRounding()) {
                case ROUND_0:
                    inputModel.setRounding(RoundingMode.ROUND_0);
                    break;
                case ROUND_01:
                    inputModel.setRounding(RoundingMode.ROUND_01);
                    break;
                case NO_ROUNDING:
                    inputModel.setRounding(RoundingMode.NO_ROUNDING);
                    break;
                case ROUND_05:
                    inputModel.setRounding(RoundingMode.ROUND_05);
                    break;
                case ROUND_001:
                    inputModel.setRounding(RoundingMode.ROUND_001);
                    break;
                case ROUND_0001:
                    inputModel.setRounding(RoundingMode.ROUND_0001);
                    break;
                case ROUND_INTEGER:
                    inputModel.setRounding(RoundingMode.ROUND_INTEGER);
                    break;
                case ROUND_1:
                    inputModel.setRounding(RoundingMode.ROUND_1);
                    break;
                default:
                    break;
            }
            model = inputModel;
        } else if (inputComponent instanceof CountInputComponent) {
            model = new AmountInputModel();
            ((AmountInputModel) model).setRounding(RoundingMode.ROUND_INTEGER);
        } else if (inputComponent instanceof AbstractTextInputType) {
            model = new TextInputModel();
        } else if (inputComponent instanceof CheckboxComponent) {
            model = new CheckboxInputModel();
        } else if (inputComponent instanceof DateInputComponent) {
            DateInputModel dateInputModel = new DateInputModel();
            // The date format is stored as the enum's value() string; a missing format throws
            // NullPointerException.
            dateInputModel.setDateFormat(((DateInputComponent) inputComponent).getDateFormat().value());
            model = dateInputModel;
        } else if (inputComponent instanceof SelectInputComponent) {
            SelectInputModel selectInputModel = new SelectInputModel();
            selectInputModel.setEnumId(((SelectInputComponent) inputComponent).getEnumId());
            selectInputModel.setNullable(((SelectInputComponent) inputComponent).isNullable());
            model = selectInputModel;
        } else if (inputComponent instanceof BooleanRadioGroupComponent) {
            BooleanRadioGroupModel booleanRadioGroupModel = new BooleanRadioGroupModel();
            BooleanRadioGroupComponent radioGroupComponent = (BooleanRadioGroupComponent) inputComponent;
            // These labels use defaultIfBlank, so a whitespace-only resource id also falls back to
            // the text. For example, resource id " " with text "Yes" yields "Yes", whereas
            // defaultIfEmpty elsewhere would keep " ". All three label objects must be present.
            booleanRadioGroupModel.setLabelTrue(StringUtils.defaultIfBlank(radioGroupComponent.getLabelTrue().getResourceId(), radioGroupComponent.getLabelTrue().getText()));
            booleanRadioGroupModel.setLabelFalse(StringUtils.defaultIfBlank(radioGroupComponent.getLabelFalse().getResourceId(), radioGroupComponent.getLabelFalse().getText()));
            booleanRadioGroupModel.setLabelReset(StringUtils.defaultIfBlank(radioGroupComponent.getLabelReset().getResourceId(), radioGroupComponent.getLabelReset().getText()));
            booleanRadioGroupModel.setRequired(Boolean.TRUE.equals(radioGroupComponent.getRequired()));
            model = booleanRadioGroupModel;
        } else if (inputComponent instanceof EnumRadioGroupComponent) {
            EnumRadioGroupModel enumRadioGroupModel = new EnumRadioGroupModel();
            EnumRadioGroupComponent enumRadioGroupComponent = (EnumRadioGroupComponent) inputComponent;
            enumRadioGroupModel.setEnumId(enumRadioGroupComponent.getEnumId());
            enumRadioGroupModel.setRequired(Boolean.TRUE.equals(enumRadioGroupComponent.getRequired()));
            enumRadioGroupModel.setLabelReset(StringUtils.defaultIfBlank(enumRadioGroupComponent.getLabelReset().getResourceId(), enumRadioGroupComponent.getLabelReset().getText()));
            model = enumRadioGroupModel;
        }
        if (model != null) {
            // the hint is read but not transferred to the model
            if (inputComponent.getHint() != null) {
                inputComponent.getHint().getText();
                inputComponent.getHint().getResourceId();
            }
            model.setLabel(convertOutput(inputComponent.getLabel()));
            // The help topic is optional for inputs, but the help title and help text objects must
            // exist.
            if (inputComponent.getHelpTopic() != null) {
                model.setHelpTopic(inputComponent.getHelpTopic().getTopicPath());
            }
            model.setHelpTitle(StringUtils.defaultIfEmpty(inputComponent.getHelpTitle().getResourceId(), inputComponent.getHelpTitle().getText()));
            model.setHelpText(StringUtils.defaultIfEmpty(inputComponent.getHelpText().getResourceId(), inputComponent.getHelpText().getText()));
            model.setDomainPath(inputComponent.getEffectiveDomainPath());
            model.setScopeRewriteRules(inputComponent.getScopeRewriteRules());
            // Columns go through parseColumns, so a missing or non-numeric value becomes 0.
            model.setColumns(Integer.valueOf(parseColumns(inputComponent.getColumns())));
            model.setIdentifier(inputComponent.getIdentifier());
            model.setId(inputComponent.getId());
            EnumLabelPosition layoutPos = inputComponent.getLayout();
            // As in convertMultilineText, only a leading-label layout gets a LayoutConfig with the
            // definition's viewport size; any other layout, or none, puts the label on top.
            if (EnumLabelPosition.LEADING_LABEL.equals(layoutPos)) {
                model.setLabelPosition(new LayoutConfig(3, toViewportSize(inputComponent.getViewportSize())));
            } else {
                model.setLabelPosition(WindowLayer.ALWAYS_TOP);
            }
        }
        return model;
    }

    /**
     * The menu's model id is stored as the base domain path. Top-level entries are converted in
     * order, and any entry that is not a MenuItem arrives here as null from convertMenuEntry.
     */
    private MenuModel convertMainMenu(MainMenu mainMenu) {
        MenuModel model = new MenuModel();
        model.setVersion(mainMenu.getVersion());
        model.setBaseDomainPath(mainMenu.getModelId());
        model.setTemplateId(mainMenu.getMenuTemplateId());
        model.setLastModified(toDate(mainMenu.getLastModified()));
        model.setLastCompiled(toDate(mainMenu.getLastCompiled()));
        for (MenuEntry menuEntry : mainMenu.getMenuItems()) {
            model.addMenuItem(convertMenuEntry(menuEntry));
        }
        return model;
    }

    /**
     * Only MenuItem entries are converted; any other MenuEntry subtype yields null, which the
     * callers pass straight to addMenuItem.
     */
    private MenuItemModel convertMenuEntry(MenuEntry menuEntry) {
        if (menuEntry instanceof MenuItem) {
            return convertMenuItem((MenuItem) menuEntry);
        }
        return null;
    }

    /**
     * Converts one item and then its child entries recursively, so the menu tree keeps its depth
     * and order.
     */
    private MenuItemModel convertMenuItem(MenuItem mainMenuItem) {
        MenuItemModel item = new MenuItemModel();
        item.setId(mainMenuItem.getId());
        item.setTemplateId(mainMenuItem.getTemplateId());
        item.setDomainPath(mainMenuItem.getEffectiveDomainPath());
        item.setId(mainMenuItem.getId());
        item.setLabel(convertOutput(mainMenuItem.getLabel()));
        item.setScopeRewriteRules(mainMenuItem.getScopeRewriteRules());
        item.setHidden(Boolean.TRUE.equals(mainMenuItem.getHidden()));
        item.setPageType(pageTypeToString(mainMenuItem.getPageType()));
        // The condition reduces to "label present and its effective domain path not blank". Only a
        // label bound to a domain path is also added as a component, in addition to being the
        // item's label.
        if (!(mainMenuItem.getLabel() == null || !StringUtils.isNotBlank(mainMenuItem.getLabel().getEffectiveDomainPath()))) {
            item.addComponent(convertOutput(mainMenuItem.getLabel()));
        }
        for (MenuEntry menuEntry : mainMenuItem.getMenuItems()) {
            item.addMenuItem(convertMenuEntry(menuEntry));
        }
        return item;
    }

    /**
     * A strut becomes an empty TextModel that carries only its width, as size; convertComponent
     * then sets the same size again along with the shared fields.
     */
    private ComponentModel convertStrut(StrutComponent strut) {
        if (strut == null) {
            return null;
        }
        TextModel textModel = new TextModel();
        textModel.setSize(parseColumns(strut.getColumns()));
        return textModel;
    }

    /**
     * Reads the column count from the enum's string value: "4" gives 4. Null, or a value that
     * Integer.parseInt rejects, gives 0 instead of an exception, so callers can treat 0 as "no
     * width given".
     */
    private int parseColumns(EnumColumns enumColumns) {
        if (enumColumns == null) {
            return 0;
        }
        try {
            return Integer.parseInt(enumColumns.value());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Null defaults to SMALL, the same result as SM. A constant without a mapping here throws
     * IllegalArgumentException, which propagates out of the template conversion.
     */
    private ViewportSize toViewportSize(EnumViewportSize enumSize) {
        if (enumSize == null) {
            return ViewportSize.SMALL;
        }
        switch (enumSize) {
            case XS:
                return ViewportSize.EXTRA_SMALL;
            case SM:
                return ViewportSize.SMALL;
            case MD:
                return ViewportSize.MEDIUM;
            case LG:
                return ViewportSize.LARGE;
            case LX:
                return ViewportSize.EXTRA_LARGE;
            default:
                throw new IllegalArgumentException("Unsupported EnumViewportSize: " + enumSize);
        }
    }
}
