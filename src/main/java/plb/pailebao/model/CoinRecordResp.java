package plb.pailebao.model;

/**
 * 金币记录：与电子卡记录同一接口（sixcards/qindex，sixcards=golds），同一结构
 */
public class CoinRecordResp extends ECardRecordResp {
}
