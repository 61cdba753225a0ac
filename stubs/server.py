#!/usr/bin/env python3
"""Stand-in for the app's server (PackageUtil's http://prod.example/edw-v3/UserServer and
.../edw-v3/FileUpload for env 0, the same paths on test.example for env 1).

Python 3 standard library only. State lives in memory, loaded from seed.json beside this file.
Start: python3 stubs/server.py [port]   (listens on 127.0.0.1, port 80 by default)
Seeded account: phone 13800000000, password abc123.
SMS codes (register, find password) and the new password findPassword makes are printed here,
since no SMS gateway exists.

API: POST /edw-v3/UserServer, form field `params` = JSON object with `method`. Every reply is
application/json; charset=UTF-8 with integer `result` (1 ok, 0 failure), `code` and `msg`.
Codes: 0 ok, 1001 not logged in / unknown identify, 1002 wrong password, 1023 token made stale
by a later login, 1003 bad or missing parameter, 1004 not found, 1005 order state does not
allow it, 1006 wrong SMS code or old password, 1007 phone already registered, 1008 unknown
method, 1099 server error.
Files: POST /edw-v3/FileUpload (multipart field `file`) -> fileUrl; GET /edw-v3/img/NAME[-WxH].png
(solid-colour PNG), /edw-v3/upload/NAME, /edw-v3/apk/NAME, /edw-v3/web/NAME (small HTML page).
Alipay's notify (POST /edw-v3/alipay_notify_user.jsp, out_trade_no, trade_status=TRADE_SUCCESS)
marks an order paid; only a test's own call sends it. The engineer's side has no app here: POST
/edw-v3/engineer_deliver (orderId) delivers a paid order (status 2 -> 3), again only from a test.
"""
import hashlib
import io
import json
import os
import random
import secrets
import shutil
import signal
import struct
import sys
import tempfile
import threading
import time
import traceback
import urllib.parse
import zipfile
import zlib
from email.parser import BytesParser
from email.policy import default as email_policy
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
UPLOAD_DIR = ""  # a temp dir made at start; uploads never land in the repo
LOCK = threading.Lock()
CTX = threading.local()  # CTX.host: Host header of the request being answered (URLs are built on it)
S = {}                # the whole state


class Fail(Exception):
    def __init__(self, code, msg):
        Exception.__init__(self, msg)
        self.code, self.msg = code, msg


def log(*a):
    print(*a, flush=True)


# ---------------------------------------------------------------- helpers

def now():
    return time.time()


def ms(ts):
    return int(ts * 1000)


def fmt(ts, day=False):
    if not ts:
        return ""
    return time.strftime("%Y-%m-%d" if day else "%Y-%m-%d %H:%M", time.localtime(ts))


def left(ts):
    """Milliseconds until ts, never below 0."""
    return max(0, ms((ts or 0) - now()))


def url(v):
    return "http://%s%s" % (getattr(CTX, "host", "127.0.0.1"), v) if isinstance(v, str) and v.startswith("/edw-v3/") else (v or "")


def arg(p, key):
    v = p.get(key)
    return "" if v is None else str(v).strip()


def need(p, *keys):
    vals = [arg(p, k) for k in keys]
    for k, v in zip(keys, vals):
        if not v:
            raise Fail(1003, "缺少参数 " + k)
    return vals[0] if len(vals) == 1 else vals


def num(p, key, default=None):
    try:
        return int(float(arg(p, key)))
    except ValueError:
        if default is None:
            raise Fail(1003, "参数错误 " + key)
        return default


def page(items, p):
    size = max(1, num(p, "pageSize", 10))
    start = (max(1, num(p, "pageNum", 1)) - 1) * size
    return items[start:start + size], len(items)


def engineer(eid):
    e = S["engineers"].get(str(eid))
    if not e:
        raise Fail(1004, "达人不存在")
    return e


def work(wid):
    for w in S["works"]:
        if w["worksId"] == wid:
            return w
    raise Fail(1004, "作品不存在")


def offers():
    return [dict(o, engineerId=e["engineerId"], address=e["address"], provinceCode=e["provinceCode"],
                 cityCode=e["cityCode"], areaCode=e["areaCode"])
            for e in S["engineers"].values() for o in e["offers"]]


def attention(e):
    return e["attentionBase"] + sum(e["engineerId"] in u["follows"] for u in S["users"].values())


def praise(w):
    return w["praiseBase"] + len(w["likes"])


def notify(u, title, content):
    S["seq"] += 1
    u["messages"].insert(0, {"id": "m%d" % S["seq"], "title": title, "content": content, "type": 0,
                             "noticeUrl": "", "created": now(), "read": False})


def unread(u):
    return {"msg": any(not m["read"] for m in u["messages"]),
            "letter": any(not l["read"] for l in u["letters"]),
            "notice": any(n["id"] not in u["readNotices"] for n in S["notices"])}


def voucher_status(v):
    return 2 if v["status"] == 0 and v.get("end", now() + 1) < now() else v["status"]


def best_voucher(u, price):
    usable = [v for v in u["vouchers"] if voucher_status(v) == 0 and v["lowTrade"] <= price]
    return max(usable, key=lambda v: v["amount"], default=None)


# ---------------------------------------------------------------- accounts and auth

def new_token(u):
    if u.get("token"):
        u["oldTokens"].append(u["token"])
    u["token"] = secrets.token_hex(16)
    return u["token"]


def authenticate(p):
    """identify is the phone alone: the token, given at login, stands for the password."""
    token = arg(p, "token")
    u = S["users"].get(arg(p, "identify"))
    if not token or not u:
        raise Fail(1001, "游客模式，请先登录")
    if token == u.get("token"):
        return u
    if token in u["oldTokens"]:
        raise Fail(1023, "您的账号已在其他设备登录")
    raise Fail(1001, "登录已失效，请重新登录")


def check_phone(phone):
    if not (len(phone) == 11 and phone.isdigit() and phone.startswith("1")):
        raise Fail(1003, "手机号无效")


def take_sms(phone, kind, code, consume=True):
    sent = S["sms"].get((phone, kind))
    if not sent or sent[0] != code or sent[1] < now():
        raise Fail(1006, "验证码错误或已过期")
    if consume:
        del S["sms"][(phone, kind)]


API = {}


def api(auth="login"):
    """auth: public (no check), optional (checked only when a token is sent), login (required)."""
    def reg(f):
        API[f.__name__] = (auth, f)
        return f
    return reg


@api("public")
def login(p, _):
    phone, _, pwd = arg(p, "identify").partition("_")
    u = S["users"].get(phone)
    if not u or u["password"] != pwd:
        raise Fail(1002, "账号或密码错误")
    return {"token": new_token(u)}


@api("public")
def getSMSCode(p, _):
    phone, kind = need(p, "phone", "type")
    check_phone(phone)
    if kind == "2" and phone in S["users"]:
        raise Fail(1007, "该手机号已注册")
    if kind == "3" and phone not in S["users"]:
        raise Fail(1004, "该手机号未注册")
    code = "%06d" % random.randint(0, 999999)
    S["sms"][(phone, kind)] = (code, now() + 600)
    log("[sms] to %s: verification code %s (%s)" % (phone, code, "register" if kind == "2" else "find password"))
    return {}


@api("public")
def checkSMSCode(p, _):
    phone, code = need(p, "phone", "code")
    take_sms(phone, "2", code, consume=False)
    return {}


@api("public")
def register(p, _):
    phone, code, nickname, password = need(p, "phone", "code", "nickname", "password")
    check_phone(phone)
    if phone in S["users"]:
        raise Fail(1007, "该手机号已注册")
    take_sms(phone, "2", code)
    u = new_user(phone, password, nickname)
    u["fromInvitationCode"] = arg(p, "fromInvitationCode")
    S["users"][phone] = u
    return {"token": new_token(u)}


def new_user(phone, password, nickname):
    return {"phone": phone, "password": password, "nickname": nickname, "headImage": "",
            "invitationCode": "QV%04d" % random.randint(0, 9999), "companyAuth": 0,
            "company": {"name": "", "id": "", "image": ""}, "attentionTypes": [], "follows": [],
            "vouchers": [], "records": [], "messages": [], "letters": [], "readNotices": [],
            "token": "", "oldTokens": []}


@api("public")
def findPassword(p, _):
    phone, code = need(p, "phone", "code")
    u = S["users"].get(phone)
    if not u:
        raise Fail(1004, "该手机号未注册")
    take_sms(phone, "3", code)
    u["password"] = "pw%06d" % random.randint(0, 999999)
    u["token"] = ""  # a new password ends the session
    log("[sms] to %s: your new password is %s" % (phone, u["password"]))
    return {"msg": "新密码已通过短信发送"}


@api()
def changePassword(p, u):
    old, new = need(p, "oldPwd", "newPwd")
    if old != u["password"]:
        raise Fail(1006, "原密码错误")
    u["password"] = new
    return {}


@api()
def feedbackSubmit(p, u):
    S["feedback"].append({"phone": u["phone"], "content": need(p, "content"), "created": now()})
    log("[feedback] %s: %s" % (u["phone"], arg(p, "content")))
    return {}


@api("optional")
def checkNewVersion(p, _):
    v = S["appVersion"]
    return {"updateStatus": 1 if num(p, "versionNum", 0) < v["num"] else 0, "serverVersionNum": v["num"],
            "serverVersionShow": v["show"], "url": url("/edw-v3/apk/" + v["file"]), "des": v["des"]}


@api()
def changeHeadImage(p, u):
    u["headImage"] = need(p, "headImage")
    return {}


@api()
def centerIndex(p, u):
    done = [o for o in S["orders"] if o["phone"] == u["phone"] and o["status"] in (4, 5)]
    return {"nickname": u["nickname"], "headImage": url(u["headImage"]),
            "opinionNum": sum(u["phone"] in w["likes"] for w in S["works"]),
            "dealNum": len(done), "dealMoney": sum(o["confirmPrice"] for o in done),
            "isNewMsg": int(any(unread(u).values())), "invitationCode": u["invitationCode"],
            "imageUrl": url("/edw-v3/img/share-120x120.png"), "title": "邀请你一起找达人",
            "content": "注册时填写我的邀请码 %s" % u["invitationCode"],
            "url": url("/edw-v3/web/invite-" + u["invitationCode"]),
            "voucherTotal": sum(v["amount"] for v in u["vouchers"] if voucher_status(v) == 0),
            "companyAuth": u["companyAuth"]}


@api()
def getCompanyAuth(p, u):
    c = u["company"]
    return {"name": c["name"], "id": c["id"], "image": url(c["image"])}


@api()
def addCompanyAuth(p, u):
    name, cid, image = need(p, "name", "id", "image")
    u["company"] = {"name": name, "id": cid, "image": image}
    u["companyAuth"] = 1
    return {}


# ---------------------------------------------------------------- home, works, engineers

def recom(w):
    e = engineer(w["engineerId"])
    d = {"worksId": w["worksId"], "engineerId": e["engineerId"], "nickname": e["nickname"],
         "comment": len(w["comments"]), "like": praise(w), "title": w["title"],
         "sendTime": ms(w["created"]), "tags": w["tag"]}
    for i, img in enumerate([img for _, img in w["sections"] if img][:3]):
        d["image%d" % (i + 1)] = url(img)
    return d


@api("optional")
def index(p, u):
    if num(p, "type", 0) == 1:
        if not u:
            raise Fail(1001, "请先登录")
        works = [w for w in S["works"] if w["engineerId"] in u["follows"]]
    else:
        liked = u["attentionTypes"] if u else []
        works = sorted(S["works"], key=lambda w: w["typeId"] not in liked)
    rows, total = page(works, p)
    ver = S["versions"]
    return {"dataSize": total, "isNewMsg": int(bool(u) and any(unread(u).values())),
            "addressVersion": ver["address"], "tagVersion": ver["tag"], "adsVersion": ver["ads"],
            "isAddress": num(p, "addressVersion", 0) != ver["address"],
            "isTag": num(p, "tagVersion", 0) != ver["tag"],
            "isAds": num(p, "adsVersion", 0) != ver["ads"],
            "headImage": url(u["headImage"]) if u else "",
            "adsImage": url(S["ads"]["image"]), "adsUrl": url(S["ads"]["url"]),
            "recomList": [recom(w) for w in rows],
            "carouselList": [dict(b, picUrl=url(b["picUrl"]), url=url(b["url"])) for b in S["banners"]]}


@api("public")
def getAddressList(p, _):
    return {"pList": S["provinces"]}


@api("optional")
def worksInfo(p, u):
    w = work(need(p, "worksId"))
    e = engineer(w["engineerId"])
    d = {"islike": int(bool(u) and u["phone"] in w["likes"]),
         "isPayAttention": int(bool(u) and e["engineerId"] in u["follows"]),
         "url": url("/edw-v3/web/works-" + w["worksId"]), "worksId": w["worksId"], "title": w["title"],
         "tag": w["tag"], "createTime": ms(w["created"]), "worksMessage": len(w["comments"]),
         "worksPraise": praise(w), "engineerId": e["engineerId"], "headImage": url(e["headImage"]),
         "nickname": e["nickname"]}
    for i, (text, img) in enumerate(w["sections"][:10]):
        d["content%d" % (i + 1)], d["image%d" % (i + 1)] = text, url(img)
    o = next((o for o in e["offers"] if o["offerId"] == w.get("offerId")), None)
    if o:
        d.update(offerId=o["offerId"], offerTitle=o["offerTitle"], offerMinPrice=o["minPrice"],
                 offerMaxPrice=o["maxPrice"], offerDescription=o["offerDescription"])
    return d


@api()
def worksPraise(p, u):
    w = work(need(p, "worksId"))
    if u["phone"] in w["likes"]:
        w["likes"].remove(u["phone"])
    else:
        w["likes"].append(u["phone"])
    return {"worksPraise": praise(w)}


@api()
def worksMessage(p, u):
    w = work(need(p, "worksId"))
    w["comments"].insert(0, {"nickname": u["nickname"], "headImage": u["headImage"],
                             "content": need(p, "message"), "created": now()})
    return {"worksMessage": len(w["comments"])}


@api("optional")
def getWorkMessageList(p, u):
    rows, total = page(sorted(work(need(p, "worksId"))["comments"], key=lambda c: -c["created"]), p)
    return {"dataSize": total, "workMessageList": [
        {"nickname": c["nickname"], "headImage": url(c["headImage"]), "content": c["content"],
         "createTime": ms(c["created"])} for c in rows]}


@api()
def attentionEngineer(p, u):
    e = engineer(need(p, "engineerId"))
    if e["engineerId"] in u["follows"]:
        u["follows"].remove(e["engineerId"])
    else:
        u["follows"].append(e["engineerId"])
    return {"attention": attention(e)}


@api()
def getAttentionList(p, u):
    return {"userAttentionList": [dict(t, status=int(t["typeId"] in u["attentionTypes"])) for t in S["types"]]}


@api()
def changeAttention(p, u):
    ids = [i.strip() for i in need(p, "typeIds").split(",") if i.strip()]
    known = {t["typeId"] for t in S["types"]}
    for i in ids:
        if i not in known:
            raise Fail(1004, "分类不存在")
    for i in ids:
        if i in u["attentionTypes"]:
            u["attentionTypes"].remove(i)
        else:
            u["attentionTypes"].append(i)
    return {}


@api("optional")
def strollShow(p, u):
    rows, total = page(offers(), p)
    return {"dataSize": total, "masterPic": url(S["masterPic"]),
            "hotSpotList": [{"hotSpotId": h["hotSpotId"], "name": h["name"], "image": url(h["image"]),
                             "type": h["type"]} for h in S["hotSpots"]],
            "scrollMessage": [{"content": c} for c in S["scrollMessages"]],
            "offerList": [{k: o[k] for k in ("offerId", "engineerId", "offerTitle", "address", "offerDescription",
                                             "minPrice", "maxPrice")} for o in rows]}


@api("optional")
def masterInfo(p, u):
    engs = list(S["engineers"].values())
    for key in ("provinceCode", "cityCode", "areaCode"):
        if arg(p, key):
            engs = [e for e in engs if e[key] == arg(p, key)]
    sign = num(p, "orderSign", 0)
    if sign in (1, 2):
        engs.sort(key=lambda e: -e["volume" if sign == 1 else "goods"])
    rows, total = page(engs, p)
    masters = sorted(S["engineers"].values(), key=lambda e: -e["goods"])[:5]
    return {"dataSize": total,
            "masterList": [{"engineerId": e["engineerId"], "nickname": e["nickname"],
                            "headImage": url(e["headImage"])} for e in masters],
            "engineerList": [{"engineerId": e["engineerId"], "nickname": e["nickname"],
                              "headImage": url(e["headImage"]), "address": e["address"],
                              "description": e["introduction"], "dealCount": e["volume"],
                              "goods": e["goods"]} for e in rows]}


@api("optional")
def seeEngineerDetail(p, u):
    e = engineer(need(p, "engineerId"))
    kind = num(p, "type", 2)
    d = {k: e[k] for k in ("nickname", "introduction", "volume", "experience", "general", "poor")}
    d.update(headImage=url(e["headImage"]), attention=attention(e),
             isAttention=int(bool(u) and e["engineerId"] in u["follows"]))
    if kind == 0:
        rows, d["dataSize"] = page([w for w in S["works"] if w["engineerId"] == e["engineerId"]], p)
        d["worksList"] = [{"worksId": w["worksId"], "worksTitle": w["title"], "createTime": fmt(w["created"])}
                          for w in rows]
    elif kind == 1:
        rows, d["dataSize"] = page(e["deals"], p)
        d["dealList"] = [dict({k: x[k] for k in ("evaluation", "description", "tags", "price", "userName",
                                                  "userComment")},
                              createTime=fmt(x["created"]), finishTime=fmt(x["finished"])) for x in rows]
    else:
        rows, d["dataSize"] = page([o for o in offers() if o["engineerId"] == e["engineerId"]], p)
        d["offerList"] = [{k: o[k] for k in ("offerId", "offerTitle", "address", "offerDescription", "typesId",
                                             "tags", "provinceCode", "cityCode", "areaCode", "minPrice",
                                             "maxPrice")} for o in rows]
    return d


@api("optional")
def search(p, u):
    key, kind = need(p, "keyword").lower(), num(p, "type", 0)
    if kind == 0:
        found = [w for w in S["works"]
                 if key in (w["title"] + w["tag"] + "".join(t for t, _ in w["sections"])).lower()]
        rows, total = page(found, p)
        return {"dataSize": total, "engineerList": [], "worksList": [
            {"worksId": w["worksId"], "title": w["title"],
             "text1": next((t for t, _ in w["sections"] if t), "")} for w in rows]}
    found = [e for e in S["engineers"].values()
             if key in (e["nickname"] + e["introduction"] + "".join(o["offerTitle"] + o["tags"]
                                                                   for o in e["offers"])).lower()]
    rows, total = page(found, p)
    return {"dataSize": total, "worksList": [], "engineerList": [
        {"engineerId": e["engineerId"], "headImage": url(e["headImage"]), "nickname": e["nickname"],
         "introduction": e["introduction"]} for e in rows]}


# ---------------------------------------------------------------- needs and orders

TABS = {0: (0, 1, 12), 1: (2, 3), 2: (4, 5), 3: (6, 7, 8, 9, 10, 11)}


def settle(o):
    """Moves an order on when a deadline has passed: unpaid fee times out, delivery is accepted."""
    if o["status"] == 1 and o.get("payEnd") and o["payEnd"] < now():
        o["status"] = 8
    if o["status"] == 3 and o.get("checkEnd") and o["checkEnd"] < now():
        o["status"], o["checked"] = 4, o["checkEnd"]


def my_order(p, u, *states):
    oid = need(p, "orderId")
    o = next((o for o in S["orders"] if o["orderId"] == oid and o["phone"] == u["phone"]), None)
    if not o:
        raise Fail(1004, "订单不存在")
    settle(o)
    if states and o["status"] not in states:
        raise Fail(1005, "订单当前状态不能进行此操作")
    return o


def new_order(u, **fields):
    S["seq"] += 1
    o = {"orderId": time.strftime("%y%m%d") + "%04d" % S["seq"], "phone": u["phone"], "status": 0,
         "created": now(), "bids": [], "confirmPrice": 0, "typeIds": "", "tags": "", "address": "", "images": []}
    o.update(fields)
    S["orders"].append(o)
    return o


def order_row(o):
    d = {"orderId": o["orderId"], "orderTime": fmt(o["created"]), "status": o["status"],
         "description": o["description"], "price": o["price"], "confirmPrice": o.get("confirmPrice", 0),
         "bidNum": len(o["bids"]), "bidMaxNum": o["bidMaxNum"], "countdown": left(o.get("bidEnd")),
         "payCountdown": left(o.get("payEnd")) if o["status"] == 1 else 0, "payFinishTime": fmt(o.get("paid")),
         "waitCheckTime": fmt(o.get("delivered")),
         "waitCheckCountdown": left(o.get("checkEnd")) if o["status"] == 3 else 0,
         "checkTime": fmt(o.get("checked")), "isEvaluation": int(o["status"] == 5),
         "engineerList": [{"engineerId": e["engineerId"], "nickname": e["nickname"], "headImage": url(e["headImage"]),
                           "phone": e["phone"]} for b in o["bids"] for e in [engineer(b["engineerId"])]]}
    if o.get("chosen"):
        e = engineer(o["chosen"])
        d.update(engineerId=e["engineerId"], nickname=e["nickname"], headImage=url(e["headImage"]), phone=e["phone"])
    return d


@api("optional")
def toStandardOrder(p, u):
    return {"typeList": S["types"]}


@api("optional")
def toHotSpotOrder(p, u):
    hid = need(p, "hotSpotId")
    h = next((h for h in S["hotSpots"] if h["hotSpotId"] == hid and h.get("typeIds")), None)
    if not h:
        raise Fail(1004, "热点不存在")
    return {k: h[k] for k in ("typeIds", "typeName", "defaultDesc", "defaultTag", "tagList")}


@api()
def submitOrder(p, u):
    desc = need(p, "description")
    bid_max, days, price = num(p, "bidMaxNum"), num(p, "bidMaxDay"), num(p, "price")
    if not (1 <= bid_max <= 5 and 1 <= days <= 30 and price > 0):
        raise Fail(1003, "竞价人数、天数或价格不正确")
    o = new_order(u, description=desc, typeIds=arg(p, "typeIds"), tags=arg(p, "tags"), address=arg(p, "address"),
                  provinceCode=arg(p, "provinceCode"), cityCode=arg(p, "cityCode"), areaCode=arg(p, "areaCode"),
                  price=price, bidMaxNum=bid_max, bidEnd=now() + days * 86400,
                  images=[arg(p, "image%d" % i) for i in range(1, 5) if arg(p, "image%d" % i)])
    notify(u, "需求已发布", "您的需求“%s”已发布，等待达人竞价。" % desc[:20])
    return {"orderId": o["orderId"]}


@api()
def fastSubmitOrder(p, u):
    oid = need(p, "offerId")
    offer = next((o for o in offers() if o["offerId"] == oid), None)
    if not offer:
        raise Fail(1004, "服务不存在")
    o = new_order(u, description="%s：%s" % (offer["offerTitle"], offer["offerDescription"]),
                  typeIds=offer["typesId"], tags=offer["tags"], address=offer["address"], price=offer["minPrice"],
                  bidMaxNum=1, bidEnd=now() + 3 * 86400,
                  bids=[{"engineerId": offer["engineerId"], "price": offer["minPrice"]}])
    return {"orderId": o["orderId"]}


@api()
def getOrderList(p, u):
    mine = [o for o in S["orders"] if o["phone"] == u["phone"]]
    for o in mine:
        settle(o)
    tab = TABS.get(num(p, "type", 0), ())
    rows, total = page(sorted((o for o in mine if o["status"] in tab), key=lambda o: -o["created"]), p)
    return {"dataSize": total, "orderList": [order_row(o) for o in rows]}


@api()
def getBargainInfo(p, u):
    o = my_order(p, u)
    return {"countdown": left(o.get("bidEnd")), "description": o["description"], "price": o["price"],
            "bidNum": len(o["bids"]), "queuesTotal": o["bidMaxNum"], "userPhone": u["phone"],
            "userPassword": u["password"],
            "engineerList": [dict({k: e[k] for k in ("engineerId", "nickname", "introduction", "nameAuth",
                                                      "skillAuth", "moneyAuth")},
                                  engineerPhone=e["phone"], headImage=url(e["headImage"]), price=b["price"])
                             for b in o["bids"] for e in [engineer(b["engineerId"])]]}


@api()
def chooseEngineer(p, u):
    o = my_order(p, u, 0)
    bid = next((b for b in o["bids"] if b["engineerId"] == need(p, "engineerId")), None)
    if not bid:
        raise Fail(1004, "该达人未参与竞价")
    o.update(status=1, chosen=bid["engineerId"], confirmPrice=bid["price"], payEnd=now() + 24 * 3600)
    notify(u, "已选定达人", "订单%s已选定%s，请在24小时内托管佣金。" % (o["orderId"], engineer(bid["engineerId"])["nickname"]))
    return {}


@api()
def kickEngineer(p, u):
    o = my_order(p, u, 0)
    eid = need(p, "engineerId")
    if not any(b["engineerId"] == eid for b in o["bids"]):
        raise Fail(1004, "该达人未参与竞价")
    o["bids"] = [b for b in o["bids"] if b["engineerId"] != eid]
    return {}


@api()
def cancelOrder(p, u):
    my_order(p, u, 0, 1)["status"] = 6
    return {}


@api()
def toPayMoney(p, u):
    o = my_order(p, u, 1, 12)
    e, v = engineer(o["chosen"]), best_voucher(u, o["confirmPrice"])
    off = v["amount"] if v else 0
    return {"orderId": o["orderId"], "description": o["description"], "confirmPrice": o["confirmPrice"],
            "engineerId": e["engineerId"], "nickname": e["nickname"], "headImage": url(e["headImage"]),
            "introduction": e["introduction"], "nameAuth": e["nameAuth"], "skillAuth": e["skillAuth"],
            "moneyAuth": e["moneyAuth"], "payDelay": 24, "payCountdown": left(o.get("payEnd")),
            "voucherPrice": off, "actualPrice": o["confirmPrice"] - off}


def pay(o, how):
    """The fee arrives: the best voucher is used up, an expense is written, the order awaits delivery."""
    u = S["users"][o["phone"]]
    v = best_voucher(u, o["confirmPrice"])
    if v:
        v["status"] = 1
    actual = o["confirmPrice"] - (v["amount"] if v else 0)
    u["records"].insert(0, {"type": 0, "created": now(), "money": actual * 100,
                            "info": "%s 订单%s" % (how, o["orderId"])})
    o.update(status=2, paid=now())
    notify(u, "托管成功", "订单%s的托管佣金%d元已到账，达人将开始工作。" % (o["orderId"], actual))


@api()
def toAliPay(p, u):
    o = my_order(p, u, 1, 12)
    way = num(p, "type", 0)
    o.update(payWay=way, payer={k: arg(p, k) for k in ("name", "phone", "message")})
    if way != 1:
        return {}
    return {"return_code": "SUCCESS", "return_msg": "OK", "result_code": "SUCCESS", "err_code": "",
            "err_code_des": "", "appid": "wx0000000000000000", "mch_id": "1000000000",
            "nonce_str": secrets.token_hex(8), "sign": hashlib.md5(o["orderId"].encode()).hexdigest().upper(),
            "prepay_id": "wx" + secrets.token_hex(14), "trade_type": "APP", "code_url": ""}


@api()
def queryPayResult(p, u):
    o = my_order(p, u, 1, 2)
    if o["status"] == 1:
        if o.get("payWay") != 1:
            raise Fail(1005, "未找到微信支付记录")
        pay(o, "微信支付托管佣金")
    return {}


@api()
def linePayment(p, u):
    o = my_order(p, u, 1, 12)
    o.update(status=12, payWay=2)
    notify(u, "汇款待确认", "订单%s的银行汇款已提交，平台确认到账后开始工作。" % o["orderId"])
    return {}


@api()
def check(p, u):
    o = my_order(p, u, 3)
    o.update(status=4, checked=now())
    engineer(o["chosen"])["volume"] += 1
    return {}


@api()
def evaluationSubmit(p, u):
    o = my_order(p, u, 4)
    ev = num(p, "evaluation")
    if ev not in (1, 2, 3):
        raise Fail(1003, "评价参数错误")
    o.update(status=5, evaluation=ev, comment=arg(p, "comment"))
    e = engineer(o["chosen"])
    e[{1: "goods", 2: "general", 3: "poor"}[ev]] += 1
    e["deals"].insert(0, {"created": o["created"], "evaluation": ev, "description": o["description"],
                          "tags": o["tags"], "price": o["confirmPrice"], "finished": now(),
                          "userName": u["nickname"], "userComment": o["comment"]})
    return {}


@api()
def applyRefundSubmit(p, u):
    o = my_order(p, u, 2, 3)
    o.update(prevStatus=o["status"], status=9, refundReason=need(p, "refundReason"))
    return {}


@api()
def cancelRefund(p, u):
    o = my_order(p, u, 9)
    o["status"] = o.pop("prevStatus", 2)
    settle(o)
    return {}


# ---------------------------------------------------------------- money and messages

@api()
def getVoucherList(p, u):
    vs = sorted(u["vouchers"], key=lambda v: voucher_status(v) != 0)
    return {"voucherList": [{"status": voucher_status(v), "startTime": fmt(v.get("start"), True),
                             "endTime": fmt(v.get("end"), True), "amount": v["amount"],
                             "lowTrade": v["lowTrade"]} for v in vs]}


@api()
def consumeRecordList(p, u):
    rows, total = page(sorted(u["records"], key=lambda r: -r["created"]), p)
    return {"dataSize": total, "consumeRecordList": [
        {"type": r["type"], "createTime": fmt(r["created"]), "money": r["money"], "info": r["info"]} for r in rows]}


def letter_row(l):
    e = engineer(l["engineerId"])
    text = "<br/>".join(("我：" if who == "me" else "") + line for who, line in l["lines"])
    return {"id": l["id"], "createTime": fmt(l["created"]), "nickname": e["nickname"],
            "headImage": url(e["headImage"]), "content": text}


@api()
def getMessageList(p, u):
    kind = num(p, "type", 2)
    if kind == 1:
        items = sorted(u["letters"], key=lambda l: -l["created"])
    elif kind == 0:
        items = sorted(u["messages"], key=lambda m: -m["created"])
    else:
        items = sorted(S["notices"], key=lambda n: -n["created"])
    rows, total = page(items, p)
    for x in rows:
        if kind == 2:
            if x["id"] not in u["readNotices"]:
                u["readNotices"].append(x["id"])
        else:
            x["read"] = True
    flags = unread(u)
    d = {"isNewMsg": int(flags["msg"]), "isNewLetter": int(flags["letter"]), "dataSize": total}
    if kind == 1:
        d["privateLetterList"] = [letter_row(l) for l in rows]
    else:
        d["noticeList" if kind == 2 else "messageList"] = [
            {"createTime": fmt(m["created"]), "title": m["title"], "content": m["content"], "type": m["type"],
             "noticeUrl": url(m["noticeUrl"])} for m in rows]
    return d


@api()
def replyPrivateLetter(p, u):
    lid, content = arg(p, "id"), need(p, "content")
    if lid and lid != "0":
        l = next((l for l in u["letters"] if l["id"] == lid), None)
        if not l:
            raise Fail(1004, "私信不存在")
    else:
        eid = engineer(need(p, "engineerId"))["engineerId"]
        l = next((l for l in u["letters"] if l["engineerId"] == eid), None)
        if not l:
            S["seq"] += 1
            l = {"id": "l%d" % S["seq"], "engineerId": eid, "lines": [], "read": True}
            u["letters"].append(l)
    l["lines"].append(["me", content])
    l["created"] = now()
    return {}


@api()
def deletePrivateLetter(p, u):
    lid = need(p, "id")
    if not any(l["id"] == lid for l in u["letters"]):
        raise Fail(1004, "私信不存在")
    u["letters"] = [l for l in u["letters"] if l["id"] != lid]
    return {}


# ---------------------------------------------------------------- dispatch

def call(p):
    method = arg(p, "method")
    if method not in API:
        raise Fail(1008, "未知接口 " + method)
    auth, f = API[method]
    if auth == "login" or (auth == "optional" and arg(p, "token")):
        user = authenticate(p)
    else:
        user = None
    return f(p, user)


def answer_api(params):
    try:
        p = json.loads(params)
        if not isinstance(p, dict):
            raise ValueError("params is not an object")
    except ValueError as e:
        return {"result": 0, "code": 1003, "msg": "params 不是 JSON 对象: %s" % e}
    try:
        with LOCK:
            d = call(p)
        out = {"result": 1, "code": 0, "msg": d.pop("msg", "")}
        out.update(d)
    except Fail as e:
        out = {"result": 0, "code": e.code, "msg": e.msg}
    except Exception:
        traceback.print_exc()
        out = {"result": 0, "code": 1099, "msg": "服务器内部错误"}
    log("[api] %s %s -> result %d code %d" % (arg(p, "method"), arg(p, "identify").partition("_")[0],
                                            out["result"], out["code"]))
    return out


def alipay_notify(form):
    with LOCK:
        o = next((o for o in S["orders"] if o["orderId"] == form.get("out_trade_no")), None)
        if o and o["status"] == 1 and form.get("trade_status") in ("TRADE_SUCCESS", "TRADE_FINISHED"):
            pay(o, "支付宝支付托管佣金")
        return "success" if o and o.get("paid") else "fail"


def engineer_deliver(form):
    with LOCK:
        o = next((o for o in S["orders"] if o["orderId"] == form.get("orderId")), None)
        if o and o["status"] == 2:
            o.update(status=3, delivered=now(), checkEnd=now() + 72 * 3600)
        return "success" if o and o["status"] == 3 else "fail"


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = (b"\x00" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def seed_image(name):
    """img/NAME-WxH.png: a solid colour picked from NAME, 120x120 when no size is given."""
    base, _, size = name[:-4].rpartition("-")
    try:
        w, h = (max(1, min(int(n), 1024)) for n in size.split("x"))
    except ValueError:
        base, w, h = name[:-4], 120, 120
    return png(w, h, hashlib.md5(base.encode()).digest()[:3])


def apk_bytes():
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("README.txt", "Stand-in update package %s served by stubs/server.py\n" % S["appVersion"]["show"])
    return buf.getvalue()


TYPES = {".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".gif": "image/gif",
         ".apk": "application/vnd.android.package-archive"}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, d):
        self.send(200, json.dumps(d, ensure_ascii=False).encode("utf-8"), "application/json; charset=UTF-8")

    def do_POST(self):
        CTX.host = self.headers.get("Host", "127.0.0.1")
        body = self.body()
        path = urllib.parse.urlsplit(self.path).path
        if path == "/edw-v3/UserServer":
            form = urllib.parse.parse_qs(urllib.parse.urlsplit(self.path).query)
            form.update(urllib.parse.parse_qs(body.decode("utf-8", "replace")))
            self.send_json(answer_api(form.get("params", [""])[0]))
        elif path == "/edw-v3/FileUpload":
            self.send_json(self.upload(body))
        elif path == "/edw-v3/alipay_notify_user.jsp":
            form = {k: v[0] for k, v in urllib.parse.parse_qs(body.decode("utf-8", "replace")).items()}
            self.send(200, alipay_notify(form).encode(), "text/plain; charset=UTF-8")
        elif path == "/edw-v3/engineer_deliver":
            form = {k: v[0] for k, v in urllib.parse.parse_qs(body.decode("utf-8", "replace")).items()}
            self.send(200, engineer_deliver(form).encode(), "text/plain; charset=UTF-8")
        else:
            self.send(404, b"not found", "text/plain")

    def upload(self, body):
        ctype = self.headers.get("Content-Type", "")
        if not ctype.startswith("multipart/form-data"):
            return {"result": 0, "code": 1003, "msg": "需要 multipart/form-data"}
        msg = BytesParser(policy=email_policy).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        for part in msg.iter_parts():
            if part.get_param("name", header="content-disposition") == "file":
                ext = os.path.splitext(part.get_filename() or "")[1].lower() or ".jpg"
                name = secrets.token_hex(8) + (ext if ext in TYPES else ".jpg")
                with open(os.path.join(UPLOAD_DIR, name), "wb") as f:
                    f.write(part.get_payload(decode=True) or b"")
                log("[upload] %s (%s)" % (name, part.get_filename()))
                return {"result": 1, "code": 0, "msg": "", "fileUrl": url("/edw-v3/upload/" + name)}
        return {"result": 0, "code": 1003, "msg": "缺少文件字段 file"}

    def body(self):
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))
        data = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
            data += self.rfile.read(size)
            self.rfile.readline()
            if size == 0:
                return data

    def do_GET(self):
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        folder, _, name = path[len("/edw-v3/"):].partition("/") if path.startswith("/edw-v3/") else ("", "", "")
        ext = os.path.splitext(name)[1].lower()
        if "/" in name or not name:
            self.send(404, b"not found", "text/plain")
        elif folder == "img" and ext == ".png":
            self.send(200, seed_image(name), "image/png")
        elif folder == "upload" and os.path.isfile(os.path.join(UPLOAD_DIR, name)):
            with open(os.path.join(UPLOAD_DIR, name), "rb") as f:
                self.send(200, f.read(), TYPES.get(ext, "application/octet-stream"))
        elif folder == "apk" and name == S["appVersion"]["file"]:
            self.send(200, apk_bytes(), TYPES[".apk"])
        elif folder == "web":
            page_ = "<html><head><meta charset='utf-8'><title>%s</title></head><body><h1>%s</h1>" \
                    "<p>Page served by the stand-in server.</p></body></html>" % (name, name)
            self.send(200, page_.encode("utf-8"), "text/html; charset=UTF-8")
        else:
            self.send(404, b"not found", "text/plain")

    def log_message(self, fmt_, *args):
        sys.stderr.write("[http] %s\n" % (fmt_ % args))


# ---------------------------------------------------------------- seed

def relative_times(x):
    """Turns "fooHoursAgo": n into "foo": now - n h and "fooInHours": n into "foo": now + n h."""
    if isinstance(x, list):
        return [relative_times(i) for i in x]
    if not isinstance(x, dict):
        return x
    out = {}
    for k, v in x.items():
        if k.endswith("HoursAgo"):
            out[k[:-8]] = now() - v * 3600
        elif k.endswith("InHours"):
            out[k[:-7]] = now() + v * 3600
        else:
            out[k] = relative_times(v)
    return out


def load(path):
    with open(path, encoding="utf-8") as f:
        seed = relative_times(json.load(f))
    seed.pop("_comment", None)
    S.update(seed)
    S["engineers"] = {e["engineerId"]: e for e in seed["engineers"]}
    S["works"].sort(key=lambda w: -w["created"])
    S["users"] = {u["phone"]: dict(u, token="", oldTokens=[]) for u in seed["users"]}
    S.update(sms={}, feedback=[], seq=5000)


def main():
    global UPLOAD_DIR
    UPLOAD_DIR = tempfile.mkdtemp(prefix="quatevia-uploads-")
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    load(os.path.join(HERE, "seed.json"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    log("stand-in server on http://127.0.0.1:%d (uploads in %s)" % (port, UPLOAD_DIR))
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(UPLOAD_DIR, ignore_errors=True)


if __name__ == "__main__":
    main()
