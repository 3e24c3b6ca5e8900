/*
 * Describes the ad server's response as nested plain beans with no logic of their own. ServerParam
 * holds a code, a message and a Result; the Result's items are AdGroups, each with a list of
 * AdSlots. A slot bundles its ads, creative Material, size ResourceItem, impression and click
 * tracking URLs, a StateInfo pairing a DownloadState with its tracking URLs, and a list of
 * ActionInfo entries typed by ActionType.
 */
package com.ly.adpoymer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 服务器端参数类<br>
 */
public class ServerParam{

	/**
	 * Boxed, so it stays null when no code was set; unboxing it in a comparison then throws
	 * NullPointerException.
	 */
	private Integer code;//返回码
	private String message;//错误信息
	private Result result;//返回的对象
	public Integer getCode() {
		return code;
	}
	public void setCode(Integer code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Result getResult() {
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	/**
	 * 返回结果的最外层的映射类型Result
	 */
	public  static class Result {
		/**
		 * Starts as an empty list, so getItems never returns null unless setItems(null) was
		 * called.
		 */
		private List<AdGroup> items = new ArrayList<>();

		public List<AdGroup> getItems() {
			return items;
		}

		public void setItems(List<AdGroup> items) {
			this.items = items;
		}
	}

	/**
	 * 返回结果封装<br>
	 * 封装服务端返回Result的items
	 */
	public static class AdGroup{
		private Integer groupId;//分组id
		/**
		 * Primitive, so it reads 0 until set; nothing here keeps it equal to the size of slots.
		 */
		private int count;//分组广告个数
		/**
		 * Null until setSlots is called, unlike items in Result.
		 */
		private List<AdSlot> slots;//分组广告位列表

		public Integer getGroupId() {
			return groupId;
		}

		public void setGroupId(Integer groupId) {
			this.groupId = groupId;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public List<AdSlot> getSlots() {
			return slots;
		}

		public void setSlots(List<AdSlot> slots) {
			this.slots = slots;
		}
	}


	/**
	 * 返回结果封装<br>
	 * 封装服务端返回Result的slots
	 */
	public  static class AdSlot {
		/**
		 * The boxed fields and lists of a slot all start as null; callers must check each before
		 * reading, e.g. getImpressUrls() before iterating.
		 */
		private Integer slotId;//广告位ID
		private Integer pageIndex;//页面标识
		private ResourceItem size;//页面size信息
		private List<AdItem> ads;//广告列表
		private Material creative;//素材信息
		private List<String> impressUrls;//统计展示地址
		private List<String> clickUrls;//统计点击地址
		private StateInfo stateInfo;//状态信息
		/**
		 * Kept in the list's own order, which is the order of the action chain.
		 */
		private List<ActionInfo> actions;//点击事件 行为链
		private String extra;

		public List<AdItem> getAds() {
			return ads;
		}

		public void setAds(List<AdItem> ads) {
			this.ads = ads;
		}

		public Integer getSlotId() {
			return slotId;
		}
		public void setSlotId(Integer slotId) {
			this.slotId = slotId;
		}
		public void setPageIndex(Integer pageIndex) {
			this.pageIndex = pageIndex;
		}
		public ResourceItem getSize() {
			return size;
		}
		public void setSize(ResourceItem size) {
			this.size = size;
		}
		public Material getCreative() {
			return creative;
		}
		public void setCreative(Material creative) {
			this.creative = creative;
		}
		public List<String> getImpressUrls() {
			return impressUrls;
		}
		public void setImpressUrls(List<String> impressUrls) {
			this.impressUrls = impressUrls;
		}
		public List<String> getClickUrls() {
			return clickUrls;
		}
		public void setClickUrls(List<String> clickUrls) {
			this.clickUrls = clickUrls;
		}
		public void setStateInfo(StateInfo stateInfo) {
			this.stateInfo = stateInfo;
		}

		public List<ActionInfo> getActions() {
			return actions;
		}

		public void setActions(List<ActionInfo> actions) {
			this.actions = actions;
		}

		public void setExtra(String extra) {
			this.extra = extra;
		}
	}
	/**
	 * 广告信息类
	 */
	public  static class AdItem{
		private String imageUrl;
		/**
		 * width and price have setters only, height has both; the int fields price and type read 0
		 * until set.
		 */
		private Integer width;
		private Integer height;
		private int price;
		private String link;
		private int type;
		private String packageName;

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setWidth(Integer width) {
			this.width = width;
		}

		public Integer getHeight() {
			return height;
		}

		public void setHeight(Integer height) {
			this.height = height;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
	}

	/**
	 * 广告项的内容
	 */
	public static class ResourceItem{
		/**
		 * Boxed priority and weight stay null until set; only desc has a getter.
		 */
		private Integer priority;//资源加载优先级
		private Integer weight;//资源权重
		private String name;//资源名称
		private String desc;//描述

		public void setPriority(Integer priority) {
			this.priority = priority;
		}
		public void setWeight(Integer weight) {
			this.weight = weight;
		}
		public void setName(String name) {
			this.name = name;
		}

		public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
	/**
	 * Creative text and media for a slot; title and subtitle can be read back, while imageUrl and
	 * duration can only be set.
	 */
	public static class Material{
        private String title;
		private String subtitle;
        private String imageUrl;
        private Integer duration;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
			return subtitle;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }
    }

    /**
     * 用来下载文件的状态
     */
    public enum DownloadState{
        /**
         * 下载成功
         */
        dled,
        /**
         * 缓存操作成功
         */
        cins,
        /**
         * 安装成功
         */
        insed,
    }


    /**
     * StateInfo: 状态及对应的统计地址
     */
    public static class StateInfo{
    	/**
    	 * One of the three DownloadState values, paired with the tracking URLs in urls.
    	 */
    	private DownloadState state;
    	private List<String> urls;

		public void setState(DownloadState state) {
			this.state = state;
		}

		public void setUrls(List<String> urls) {
			this.urls = urls;
		}

    }

	 /**
     * ActionInfo的类型：
     * 		<br/>app: 应用的下载地址,不是应用链接地址.
     * 		<br/>link:应用链接地址,不是下载地址
     */
    public enum ActionType{
    	/**
    	 * link: 链接
    	 */
      	link,
      	/**
      	 * app: 应用
      	 */
      	app;
     }
    public static class ActionInfo{

		/**
		 * Read getType before getUrl, since per ActionType the url is a download address for app
		 * and a link address for link.
		 */
		private ActionType type;//app|link
		private String url;

		public ActionType getType() {
			return type;
		}
		public void setType(ActionType type) {
			this.type = type;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
    }

}
