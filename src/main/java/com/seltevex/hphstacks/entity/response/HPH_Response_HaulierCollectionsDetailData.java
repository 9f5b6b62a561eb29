/*
 * Marks haulier collection detail replies and adds nothing to the inherited detail fields.
 */
package com.seltevex.hphstacks.entity.response;

import java.io.Serializable;

public class HPH_Response_HaulierCollectionsDetailData extends HPH_Response_HaulierDetailData implements Serializable
{
}
