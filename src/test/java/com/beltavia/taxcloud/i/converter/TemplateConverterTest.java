/*
 * Checks that TemplateConverter turns page-template and menu XML into model objects. One test
 * walks a full income template through its panes, its rows and every component kind. Another reads
 * a nested menu. A third feeds inline XML with an unsupported element and expects the conversion
 * to fail. Fixtures are read from /templates/ on the test classpath through the static resource
 * helper, which TemplateRegistrarTest also uses to pack the same files into a bundle. The expected
 * values mirror the contents of income.xml and menu.xml, so editing those files means updating
 * these assertions.
 */
package com.beltavia.taxcloud.i.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltavia.taxcloud.model.*;
import com.beltavia.taxcloud.model.PaneModel.LayoutType;
import com.beltavia.taxcloud.model.PaneModel.PaneStyle;
import com.beltavia.taxcloud.model.RowModel.RowType;
import com.beltavia.taxcloud.view.layout.LayoutConfig;
import com.beltavia.taxcloud.view.layout.WindowLayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TemplateConverterTest {

    /**
     * JUnit creates a new test-class instance for each test method by default, so each test gets
     * its own converter and no state carries over.
     */
    private final TemplateConverter converter = new TemplateConverter();

    /**
     * The leading slash resolves the name from the classpath root, not from this class's package.
     * Class.getResourceAsStream returns null for an absent file, so a missing fixture shows up
     * only where the stream is first used.
     */
    static InputStream resource(String name) {
        return TemplateConverterTest.class.getResourceAsStream("/templates/" + name);
    }

    /**
     * Reduces components to their simple class names so that the order and types of a whole row
     * are compared in one assertion, for example [TextInputModel, AmountInputModel].
     */
    private static List<String> kinds(List<? extends ComponentModel> components) {
        return components.stream().map(c -> c.getClass().getSimpleName()).collect(Collectors.toList());
    }

    @Test
    void convertsTemplate() throws Exception {
        TemplateModel t = converter.convertTemplate(resource("income.xml"));
        // The identity fields are gathered into one list, so a mismatch reports all six values at
        // once.
        assertEquals(Arrays.asList("income", "tpl.income", "6f1c2a9e", "7", "/Income", "/Return"), Arrays.asList(
                t.getId(), t.getTemplateId(), t.getUuid(), t.getVersion(), t.getDomainPath(), t.getBaseDomainPath()));
        // Compared with a Date built from a UTC instant, so the parsed timestamp must equal it to
        // the millisecond.
        assertEquals(Date.from(Instant.parse("2024-03-02T08:30:00Z")), t.getLastCompiled());
        assertEquals(Arrays.asList("help/income", "income.help.title", "Declare all income.", "income.label"),
                Arrays.asList(t.getHelpTopic(), t.getHelpTitle(), t.getHelpText(), t.getLabel().getText()));

        PaneModel pane = t.getPanes().get(0);
        assertEquals(LayoutType.Collapsible, pane.getLayoutType());
        assertEquals(PaneStyle.LinedWithBackground, pane.getStyle());
        // Row types are checked in document order, and later rows are fetched by index 0 to 4, so
        // this list fixes what each index means below.
        assertEquals(Arrays.asList(RowType.Header, RowType.Footer, RowType.TableHeader, RowType.RowWithHeader,
                RowType.Regular), pane.getRows().stream().map(RowModel::getRowType).collect(Collectors.toList()));

        List<ComponentModel> inputs = pane.getRows().get(0).getComponents();
        assertEquals(Arrays.asList("TextInputModel", "AmountInputModel", "CheckboxInputModel", "DateInputModel",
                "SelectInputModel", "BooleanRadioGroupModel", "EnumRadioGroupModel"), kinds(inputs));
        // The first input's label position is a LayoutConfig. getFirst is its smallest viewport
        // after sorting (see ViewTest), here MEDIUM with label width 3.
        LayoutConfig leading = (LayoutConfig) inputs.get(0).getLabelPosition();
        assertEquals(3, leading.getFirst().getLabelWidth());
        assertEquals(ViewportSize.MEDIUM, leading.getFirst().getViewportSize());
        // The checkbox holds the ALWAYS_TOP constant itself, checked by identity, so a label
        // position is either a LayoutConfig or a WindowLayer.
        assertSame(WindowLayer.ALWAYS_TOP, inputs.get(2).getLabelPosition());
        assertEquals(RoundingMode.ROUND_INTEGER, ((AmountInputModel) inputs.get(1)).getRounding());
        assertEquals("dd.MM.yyyy", ((DateInputModel) inputs.get(3)).getDateFormat());
        SelectInputModel select = (SelectInputModel) inputs.get(4);
        assertEquals("Canton", select.getEnumId());
        assertTrue(select.isNullable());
        BooleanRadioGroupModel yesNo = (BooleanRadioGroupModel) inputs.get(5);
        assertEquals(Arrays.asList("Yes", "No", "reset", true), Arrays.asList(
                yesNo.getLabelTrue(), yesNo.getLabelFalse(), yesNo.getLabelReset(), yesNo.isRequired()));
        EnumRadioGroupModel status = (EnumRadioGroupModel) inputs.get(6);
        assertEquals(Arrays.asList("Status", "None", true),
                Arrays.asList(status.getEnumId(), status.getLabelReset(), status.isRequired()));

        // Row 1 holds one amount input per RoundingMode, in enum declaration order. Adding a
        // constant to RoundingMode fails this test until the fixture gains a matching input.
        assertEquals(Arrays.asList(RoundingMode.values()), pane.getRows().get(1).getComponents().stream()
                .map(c -> ((AmountInputModel) c).getRounding()).collect(Collectors.toList()));

        List<ComponentModel> texts = pane.getRows().get(2).getComponents();
        assertEquals(Arrays.asList("TextModel", "TextModel", "TextModel", "CardModel", "CustomComponentModel"),
                kinds(texts));
        assertEquals(HorizontalAlignment.RIGHT, ((TextModel) texts.get(0)).getAlignment());
        assertEquals("Total", ((TextModel) texts.get(0)).getText());
        assertEquals("h2", ((TextModel) texts.get(1)).getStyle());
        assertEquals(3, texts.get(2).getSize());
        CardModel card = (CardModel) texts.get(3);
        assertEquals("Summary", card.getLabel().getText());
        // Each entry from getNumbers is an array in which index 0 carries the domain path and
        // index 1 the label text. The third entry is checked here.
        assertEquals(Arrays.asList("/Income/Other", "Other"), Arrays.asList(
                card.getNumbers().get(2)[0].getDomainPath(), card.getNumbers().get(2)[1].getText()));

        // Rows 3 and 4 each carry a nested PaneModel as their first component, so panes can also
        // appear as components.
        PaneModel cards = (PaneModel) pane.getRows().get(3).getComponents().get(0);
        PaneModel list = (PaneModel) pane.getRows().get(4).getComponents().get(0);
        assertEquals(Arrays.asList("p2", LayoutType.Cards, PaneStyle.Lined, "p3", LayoutType.List, PaneStyle.Plain),
                Arrays.asList(cards.getId(), cards.getLayoutType(), cards.getStyle(), list.getId(),
                        list.getLayoutType(), list.getStyle()));

        PaneModel lists = t.getPanes().get(1);
        assertEquals(LayoutType.Regular, lists.getLayoutType());
        // The second pane's style is expected to stay null rather than receive a default.
        assertNull(lists.getStyle());
        List<ComponentModel> parts = lists.getComponents();
        assertEquals(Arrays.asList("ObjectListModel", "CustomComponentModel", "CustomViewModel", "CustomListModel",
                "SubViewModel", "AttachmentAnchorModel", "MultilineTextModel"), kinds(parts));
        ObjectListModel kids = (ObjectListModel) parts.get(0);
        assertEquals(Arrays.asList("Children", "Add child", true, "Name", 1), Arrays.asList(kids.getLabel().getText(),
                kids.getAddButtonText(), kids.isShowButtons(), kids.getPrimaryText().getDomainPath(),
                kids.getSecondaryTexts().length));
        assertTrue(((CustomViewModel) parts.get(2)).isRender());
        assertEquals("v1", ((CustomListModel) parts.get(3)).getComponents().get(0).getId());
        // The sub-view parameter arrives as the Double 2024.0. Map equality would fail against an
        // Integer 2024, so numeric parameters are expected as doubles.
        assertEquals(Map.of("year", 2024.0), ((SubViewModel) parts.get(4)).getParameters());
        AttachmentAnchorModel anchor = (AttachmentAnchorModel) parts.get(5);
        assertEquals(Arrays.asList("receipts", "Receipts"), Arrays.asList(anchor.getAnchorIdentifier(), anchor.getLabelText()));
        // The multiline text shares the same ALWAYS_TOP instance as the checkbox.
        assertSame(WindowLayer.ALWAYS_TOP, parts.get(6).getLabelPosition());
    }

    @Test
    void convertsMenu() throws Exception {
        // The template id and the id are both menu.main, and the version is compared as the string
        // "2".
        MenuModel menu = converter.convertMenu(resource("menu.xml"));
        assertEquals(Arrays.asList("2", "tax2024", "menu.main", "menu.main"),
                Arrays.asList(menu.getVersion(), menu.getBaseDomainPath(), menu.getTemplateId(), menu.getId()));
        assertEquals(Date.from(Instant.parse("2024-03-01T10:00:00Z")), menu.getLastModified());
        MenuItemModel income = menu.getMenuItems().get(0);
        MenuItemModel kids = income.getMenuItems().get(0);
        // The top item is not hidden and has no components, while its child is hidden, uses page
        // type summary and carries a component bound to /Children.
        assertEquals(Arrays.asList("tpl.income", "/Income", "Income", false, "page", 0), Arrays.asList(
                income.getTemplateId(), income.getDomainPath(), income.getLabel().getText(), income.isHidden(),
                income.getPageType(), income.getComponents().size()));
        assertEquals(Arrays.asList("tpl.kids", true, "summary", "/Children"), Arrays.asList(kids.getTemplateId(),
                kids.isHidden(), kids.getPageType(), kids.getComponents().get(0).getDomainPath()));
    }

    @Test
    void rejectsUnsupportedComponent() {
        // Minimal inline XML whose only component, image, has no model mapping. Single quotes keep
        // the Java string free of escapes.
        String xml = "<pageTemplate><pane layoutType='REGULAR'><row><image id='logo'/></row></pane></pageTemplate>";
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> converter.convertTemplate(new ByteArrayInputStream(xml.getBytes())));
        // Only the end of the message is pinned: it must finish with ImageComponent. The message
        // is also passed as the failure text, so it appears in the report when the check fails.
        assertTrue(e.getMessage().endsWith("ImageComponent"), e.getMessage());
    }
}
