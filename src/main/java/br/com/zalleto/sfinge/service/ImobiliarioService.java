/*
 * Builds the property data that is sent out, in two independent streams. Property records from
 * streamImoveis become CadastroImobiliarioV5DTO, and owner links from streamProprietarios become
 * CadastroPropriedadeImobiliariaDTO. Each process method hands every batch's list to the caller's
 * consumer. mes only feeds the date each record reports, while ano also selects which properties
 * are read; the shared Entidade is used when resolving the property CEP.
 */
package br.com.zalleto.sfinge.service;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.dto.sia.Entidade;
import br.com.zalleto.sfinge.dto.sia.Imovel;
import br.com.zalleto.sfinge.dto.sia.ImovelProprietario;
import br.com.zalleto.sfinge.dto.tce.tributario.CadastroImobiliarioV5DTO;
import br.com.zalleto.sfinge.dto.tce.tributario.CadastroPropriedadeImobiliariaDTO;
import br.com.zalleto.sfinge.repository.ImobiliarioRepository;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ImobiliarioService {

    private final ImobiliarioRepository imobiliarioRepository;
    /**
     * Passed to Imovel.getCepImovel when the CEP is filled, so every mapped property resolves its
     * CEP against the same entity.
     */
    private final Entidade entidade;

    public ImobiliarioService(ImobiliarioRepository imobiliarioRepository, Entidade entidade) {
        this.imobiliarioRepository = imobiliarioRepository;
        this.entidade = entidade;
    }

    public void processarImoveis(int mes, int ano, int batchSize,
            Consumer<List<CadastroImobiliarioV5DTO>> consumer) {

        // Only ano goes to the repository; mes is used just for the update date of each mapped
        // property. Unlike ContribuinteService, this calls the consumer for every batch, including
        // one where all properties were filtered out, which gives an empty list.
        imobiliarioRepository.streamImoveis(ano, batchSize, imoveis -> {
            List<CadastroImobiliarioV5DTO> dtos = imoveis.stream()
                    .map(imovel -> mapImovelToDTO(imovel, mes, ano))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    private CadastroImobiliarioV5DTO mapImovelToDTO(Imovel imovel, int mes, int ano) {
        // A property is kept only when its valor venal and its territorial area are both strictly
        // greater than zero. For example, valor venal 150000 with area 0 returns null, and the
        // filter in processarImoveis drops it.
        if (!(imovel.getValorVenal().compareTo(BigDecimal.ZERO) > 0
                && imovel.getAreaTerritorial().compareTo(BigDecimal.ZERO) > 0)) {
            return null;
        }
        // The CEP keeps only digits through Utils.somenteNumeros, and monetary and area values go
        // through Utils.formatarValor; fields with no source here are set to null explicitly.
        return CadastroImobiliarioV5DTO.builder()
                .numeroInscricaoImobiliaria(imovel.getCadastro())
                .bairroImovel(imovel.getBairro())
                .cepImovel(Utils.somenteNumeros(imovel.getCepImovel(entidade)))
                .complementoEnderecoImovel(imovel.getComplemento())
                .descricaoLogradouroImovel(imovel.getLogradouro())
                .numeroImovel(imovel.getNumeroImovel())
                .dataAtualizacaoCadastral(imovel.getDataAtualizacao(mes, ano))
                .fracaoIdeal(Utils.formatarValor(imovel.getFracaoIdeal()))
                .frequenciaColetaLixoDomiciliar(null)
                .frequenciaColetaSeletivaDomiciliar(null)
                .numeroIncricaoImobiliariaNovo(null)
                .tipoImovel(imovel.getTipoImovel().getId())
                .tipoUtilizacaoImovel(imovel.getTipoUtilizacaoImovel().getId())
                .valorVenalImovel(Utils.formatarValor(imovel.getValorVenal()))
                .areaEdificadaImovel(Utils.formatarValor(imovel.getAreaEdificada()))
                .areaTerritorialToal(Utils.formatarValor(imovel.getAreaTerritorial()))
                .build();
    }

    public void processarProprietarios(int mes, int ano, int batchSize,
            Consumer<List<CadastroPropriedadeImobiliariaDTO>> consumer) {

        // Owner records are read with no month or year filter, and every record is mapped with no
        // null filtering, so each batch reaches the consumer at full size.
        imobiliarioRepository.streamProprietarios(batchSize, proprietarios -> {
            List<CadastroPropriedadeImobiliariaDTO> dtos = proprietarios.stream()
                    .map(imovelProprietario -> mapProprietarioToDTO(imovelProprietario, mes, ano))
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    private CadastroPropriedadeImobiliariaDTO mapProprietarioToDTO(ImovelProprietario imovelProprietario, int mes, int ano) {
        return CadastroPropriedadeImobiliariaDTO.builder()
                .dataAlteracaoTitularidade(imovelProprietario.getDataAlteracao(mes, ano))
                .numeroInscricaoImobiliaria(imovelProprietario.getCadastro())
                .numeroMatriculaContribuinte(imovelProprietario.getCodCnt())
                .tipoCondicaoImovelProprietario(imovelProprietario.getCondicaoImovelProprietario().getId())
                .build();
    }
}
