/*
 * Gson model for a container number search that holds the container's history entries. getList
 * only delegates to getHistories, so both return the same list, or null when the reply has no
 * histories key.
 */
package com.seltevex.hphstacks.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltevex.hphstacks.entity.response.container_inquiry.HPH_CI_ContainerHistory;

import java.util.List;

public class HPH_Response_ContainerInquiryContainerNumberSearchData
{
    @SerializedName("histories")
    @Expose
    private List<HPH_CI_ContainerHistory> histories;

    public List<HPH_CI_ContainerHistory> getHistories()
    {
        return histories;
    }

    public List<HPH_CI_ContainerHistory> getList()
    {
        return this.getHistories();
    }
}
