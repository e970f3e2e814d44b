/*
 * Lists the values of a static enumeration with translated labels. It fetches the model package,
 * finds the enumeration by id, and asks the package's message service for each value under the key
 * "prefix.value", falling back to the raw value.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.domain.DomainException;
import com.beltavia.core.domain.DomainException.ErrorCode;
import com.beltavia.core.domain.enumeration.Enumeration;
import com.beltavia.core.domain.enumeration.EnumerationValue;
import com.beltavia.core.i18n.message.MessageCategory;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.taxcloud.dto.EnumValue;
import com.beltavia.taxcloud.service.EnumLookupService;
import com.beltavia.taxcloud.service.LicenseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class EnumerationLookup implements EnumLookupService {

  private LicenseService domainModels;

  public void setDomainModels(LicenseService domainModels) {
    this.domainModels = domainModels;
  }

  public List<EnumValue> getEnumValues(String modelId, String enumId, String prefix, Locale locale) {

    // Throws a DomainException for an unregistered model id.
    DomainModelPackage module = domainModels.getModel(modelId);

    Enumeration enumeration = module.getDomainModel().getStaticEnumeration(enumId);
    if (enumeration == null) {
      throw new DomainException(ErrorCode.INVALID_ENTITY_TYPE, "Unknown enumId: {0}", new Object[] { enumId });
    }

    List<EnumValue> values = new ArrayList<>();
    for (EnumerationValue item : enumeration.getValues()) {

      // A null enumeration value becomes the empty string.
      String value = ObjectUtils.toString(item.getValue());

      // An empty or null prefix falls back to the enumeration's id. For example, with no prefix,
      // enumeration "status" and value 2 give the key "status.2".
      String key = StringUtils.defaultIfEmpty(prefix, enumeration.getId()) + "." + value;
      String text = module.getMessageService().getMessage(MessageCategory.Enumeration, locale, key, new Object[0]);

      // When no translation exists, the raw value is used as the label, so the label is never
      // null.
      if (text == null) {
        text = value;
      }

      values.add(new EnumValue(value, text));
    }

    return values;
  }

}
